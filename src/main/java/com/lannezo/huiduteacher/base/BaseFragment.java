/*
 * Calls onLoadData once per view, when the fragment is both resumed and marked visible, and again
 * after its view is destroyed and recreated.
 */
package com.lannezo.huiduteacher.base;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data once, the first time its view is shown to the user.
 */
public abstract class BaseFragment extends Fragment {
    private boolean loaded;

    protected abstract void onLoadData();

    @Override
    public void onResume() {
        super.onResume();
        loadOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint that arrives before resume is left for onResume to act on.
        if (isResumed()) {
            loadOnce();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
    }

    private void loadOnce() {
        if (!loaded && getUserVisibleHint()) {
            loaded = true;
            onLoadData();
        }
    }
}
