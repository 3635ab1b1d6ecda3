// Stand-in for XPopup's PartShadowPopupView: the layout across the window just below atView.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
    }
}
