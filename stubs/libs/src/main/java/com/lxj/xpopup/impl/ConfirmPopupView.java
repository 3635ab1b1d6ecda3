// Stand-in for XPopup's ConfirmPopupView: fills the bound layout's tv_title, tv_content,
// tv_cancel and tv_confirm (looked up by id name) and answers the two buttons.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Centred popup for the bound layout: the constructor takes every option at once, and each named
 * text view is filled only when the layout has it.
 */
public class ConfirmPopupView extends CenterPopupView {
    private final int layoutId;
    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean isHideCancel;

    public ConfirmPopupView(Context context, int bindLayoutId, CharSequence title, CharSequence content,
                            CharSequence cancelText, CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        this.layoutId = bindLayoutId;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate() {
        TextView titleView = text(this, "tv_title", title);
        if (titleView != null && TextUtils.isEmpty(title)) titleView.setVisibility(GONE);
        text(this, "tv_content", content);
        TextView cancel = text(this, "tv_cancel", cancelText);
        if (cancel != null) {
            if (isHideCancel) cancel.setVisibility(GONE);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        TextView confirm = text(this, "tv_confirm", confirmText);
        if (confirm != null) {
            confirm.setOnClickListener(v -> {
                // Always dismisses after confirm, unlike XPopup, which dismisses only when the
                // popup's autoDismiss option is on; this stub has no such option.
                if (confirmListener != null) confirmListener.onConfirm();
                dismiss();
            });
        }
    }

    /** Finds the TextView with the app id of that name and sets its text when one is given. */
    static TextView text(View root, String idName, CharSequence value) {
        Context context = root.getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        TextView view = id == 0 ? null : root.findViewById(id);
        if (view != null && !TextUtils.isEmpty(value)) view.setText(value);
        return view;
    }
}
