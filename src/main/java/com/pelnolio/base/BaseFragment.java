/*
 * Fixes the setup order for fragment subclasses: the context is stored on attach, the view comes
 * from initView, and initData runs once the activity has been created, so it can use both the view
 * and the activity.
 */
package com.pelnolio.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose subclasses build their view in initView and fill it in initData, once the
 * activity exists.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null until onAttach has run.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container and savedInstanceState are not passed on, so subclasses inflate without a
        // parent.
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected abstract View initView(LayoutInflater inflater);

    public abstract void initData();
}
