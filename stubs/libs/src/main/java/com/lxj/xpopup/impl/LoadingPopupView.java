// Stand-in for XPopup's LoadingPopupView: shows the bound layout, with the title in tv_title.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    private final int layoutId;
    private final CharSequence title;

    public LoadingPopupView(Context context, int bindLayoutId, CharSequence title) {
        super(context);
        this.layoutId = bindLayoutId;
        this.title = title;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate() {
        ConfirmPopupView.text(this, "tv_title", title);
    }
}
