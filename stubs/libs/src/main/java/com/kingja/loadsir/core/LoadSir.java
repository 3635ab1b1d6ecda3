// Stand-in for LoadSir: holds the registered state pages and wraps target views in a LoadLayout.
package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static LoadSir loadSir;
    private final List<Callback> callbacks;
    private final Class<? extends Callback> defaultCallback;

    private LoadSir(Builder builder) {
        callbacks = builder.callbacks;
        defaultCallback = builder.defaultCallback;
    }

    public static LoadSir getDefault() {
        if (loadSir == null) loadSir = new LoadSir(new Builder());
        return loadSir;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /** target is a View; the listener hears clicks on any state page. */
    public LoadService<?> register(Object target, Callback.OnReloadListener onReloadListener) {
        // Only a View target works here: an Activity or Fragment, which LoadSir also accepts,
        // fails this cast with a ClassCastException.
        return new LoadService<>(new LoadLayout((View) target, onReloadListener, callbacks), defaultCallback);
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Class<? extends Callback> defaultCallback;

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            defaultCallback = callback;
            return this;
        }

        public void commit() {
            loadSir = new LoadSir(this);
        }
    }
}
