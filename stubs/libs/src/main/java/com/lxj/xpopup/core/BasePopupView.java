// Stand-in for XPopup's BasePopupView: a full-window layer added over the activity's content
// (android.R.id.content) that holds getImplLayoutId()'s layout; dismiss() removes it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private final int contentWidth;
    private final int contentGravity;
    private FrameLayout contentView;

    public BasePopupView(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    protected BasePopupView(Context context, int contentWidth, int contentGravity) {
        super(context);
        this.contentWidth = contentWidth;
        this.contentGravity = contentGravity;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** 0 means no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /** Called once, after the layout is inflated and before the first show. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    /** The container that holds the popup's layout. */
    public FrameLayout getPopupContentView() {
        return contentView;
    }

    /**
     * Adds the popup at once with no opening animation, unlike XPopup, which animates it in.
     */
    public BasePopupView show() {
        if (getParent() != null) return this;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (contentView == null) {
            contentView = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    super.onMeasure(limit(widthSpec, BasePopupView.this.getMaxWidth()),
                            limit(heightSpec, BasePopupView.this.getMaxHeight()));
                }
            };
            contentView.setClickable(true);
            if (getImplLayoutId() != 0) {
                contentView.addView(LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentView, false));
            }
            addView(contentView, new LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT, contentGravity));
            setOnClickListener(v -> {
                if (popupInfo.isDismissOnTouchOutside) dismiss();
            });
            setFocusableInTouchMode(true);
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        if (callback != null) callback.beforeShow(this);
        setBackgroundColor(popupInfo.hasShadowBg ? 0x80000000 : 0);
        ViewGroup root = activity(getContext()).findViewById(android.R.id.content);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View atView = popupInfo.atView;
        if (atView != null) {
            // attached popups open below their anchor
            int[] at = new int[2];
            int[] top = new int[2];
            atView.getLocationInWindow(at);
            root.getLocationInWindow(top);
            params.topMargin = at[1] + atView.getHeight() - top[1];
        }
        root.addView(this, params);
        requestFocus();
        onShow();
        if (callback != null) callback.onShow(this);
        if (popupInfo.autoOpenSoftInput) {
            EditText edit = firstEditText(contentView);
            if (edit != null && edit.requestFocus()) inputMethods().showSoftInput(edit, 0);
        }
        return this;
    }

    /**
     * Removes the popup at once and calls onDismiss before returning; XPopup first plays a closing
     * animation and reports onDismiss after it.
     */
    public void dismiss() {
        if (getParent() == null) return;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.beforeDismiss(this);
        inputMethods().hideSoftInputFromWindow(getWindowToken(), 0);
        ((ViewGroup) getParent()).removeView(this);
        if (callback != null) callback.onDismiss(this);
    }

    /** Closes the soft keyboard, then the popup. */
    public void smartDismiss() {
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || getParent() == null) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            XPopupCallback callback = popupInfo.xPopupCallback;
            boolean handled = callback != null && callback.onBackPressed(this);
            if (!handled && popupInfo.isDismissOnBackPressed) dismiss();
        }
        return true;
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static int limit(int spec, int max) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec);
        if (mode != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(spec) <= max) return spec;
        return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText edit = firstEditText(group.getChildAt(i));
                if (edit != null) return edit;
            }
        }
        return null;
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }
}
