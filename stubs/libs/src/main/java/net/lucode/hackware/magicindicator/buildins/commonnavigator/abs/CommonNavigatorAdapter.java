// Stand-in for MagicIndicator's CommonNavigatorAdapter: supplies titles and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    /** The returned object must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The returned object, when a View, is drawn under the titles. */
    public abstract IPagerIndicator getIndicator(Context context);
}
