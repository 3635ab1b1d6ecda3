// Stand-in for MagicIndicator's IPagerIndicator: the stand-in navigator hands it the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    void onPageSelected(View selectedTitle);
}
