/*
 * Lets a fragment keep its own values when its host activity is destroyed and rebuilt by the
 * system. On save, whatever the subclass puts into a fresh Bundle is stored under one private key;
 * on recreation that Bundle is handed back after the host activity is created. Subclasses override
 * the two hooks and never deal with the framework's outState directly.
 */
package com.fenlalix.boluoyouji.ui;

import android.os.Bundle;

import com.fenlalix.boluoyouji.common.ui.BaseFg;

/**
 * 在宿主被系统回收重建时（如拍照返回）保存并恢复自身状态的Fragment：
 * 子类在 onSaveState 里写入，在 onRestoreState 里读回
 */
public class SaveStatedFragment extends BaseFg {

    /**
     * Nesting the subclass state under one key keeps its keys from colliding with the ones the
     * framework and BaseFg write into the same outState.
     */
    private static final String KEY_SAVED_STATE = "SaveStatedFragment_state";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a first creation savedInstanceState is null and onRestoreState is never called, so
        // subclasses must set their defaults elsewhere.
        if (savedInstanceState != null) {
            Bundle state = savedInstanceState.getBundle(KEY_SAVED_STATE);
            if (state != null) {
                onRestoreState(state);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = new Bundle();
        // A Bundle is stored even when the subclass writes nothing. On recreation an empty Bundle
        // is therefore passed to onRestoreState.
        onSaveState(state);
        outState.putBundle(KEY_SAVED_STATE, state);
    }

    protected void onSaveState(Bundle outState) {

    }

    protected void onRestoreState(Bundle savedInstanceState) {

    }
}
