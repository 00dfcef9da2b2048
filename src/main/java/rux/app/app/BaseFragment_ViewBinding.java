/*
 * Holds the fragment for ButterKnife's Unbinder contract; unbind drops it, and a second unbind
 * throws IllegalStateException.
 */
package rux.app.app;

import android.view.View;

import butterknife.Unbinder;

/**
 * Binding of BaseFragment, which binds no views itself; the bindings of its subclasses extend it.
 */
public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
