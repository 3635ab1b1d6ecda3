// Stand-in for MagicIndicator's IPagerTitleView: a title told when its page is (de)selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The stand-in reports whole moves only: leavePercent is 1 once another page is selected. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The stand-in reports whole moves only: enterPercent is 1 once this page is selected. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
