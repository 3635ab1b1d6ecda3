// Stand-in for LoadSir's Callback: one page state (loading, empty, error ...) shown from a layout.
package com.kingja.loadsir.callback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Callback {
    /** The layout id of this state's page. */
    protected abstract int onCreateView();

    /** Inflates this state's page for parent, without attaching it. */
    public View getRootView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(onCreateView(), parent, false);
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
