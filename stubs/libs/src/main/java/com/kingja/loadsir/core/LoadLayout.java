// Stand-in for LoadSir's LoadLayout: a FrameLayout that takes the target's place in its parent,
// holds the target (shown for SuccessCallback, invisible otherwise) and one state page at a time;
// a click on a state page calls the OnReloadListener.
package com.kingja.loadsir.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadLayout extends FrameLayout {
    private final View successView;
    private final Callback.OnReloadListener onReloadListener;
    private final Map<Class<?>, Callback> callbacks = new HashMap<>();
    private final Map<Class<?>, View> pages = new HashMap<>();
    private View shownPage;

    LoadLayout(View target, Callback.OnReloadListener onReloadListener, List<Callback> callbacks) {
        super(target.getContext());
        this.successView = target;
        this.onReloadListener = onReloadListener;
        for (Callback callback : callbacks) this.callbacks.put(callback.getClass(), callback);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof LoadLayout) {
            // registered again: the new layout replaces the old one instead of nesting in it
            parent.removeView(target);
        } else if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(this, index, params);
        }
        addView(target, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void showCallback(Class<? extends Callback> status) {
        if (shownPage != null) removeView(shownPage);
        shownPage = null;
        if (status == SuccessCallback.class) {
            successView.setVisibility(VISIBLE);
            return;
        }
        Callback callback = callbacks.get(status);
        if (callback == null) throw new IllegalArgumentException("The Callback (" + status + ") is nonexistent.");
        View page = pages.get(status);
        if (page == null) {
            page = callback.getRootView(this);
            if (onReloadListener != null) page.setOnClickListener(onReloadListener::onReload);
            pages.put(status, page);
        }
        successView.setVisibility(INVISIBLE);
        addView(page);
        shownPage = page;
    }
}
