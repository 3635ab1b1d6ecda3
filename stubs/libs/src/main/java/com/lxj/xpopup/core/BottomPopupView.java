// Stand-in for XPopup's BottomPopupView: the layout across the bottom of the window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
    }
}
