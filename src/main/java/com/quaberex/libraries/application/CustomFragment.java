package com.quaberex.libraries.application;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: view from a layout id and a handle on its CustomActivity.
 */
public class CustomFragment extends Fragment {
    protected CustomActivity customActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int fragmentLayoutResId) {
        return inflater.inflate(fragmentLayoutResId, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CustomActivity) {
            customActivity = (CustomActivity) context;
        }
    }

    /**
     * True when the fragment is added and shown, and its activity is resumed.
     */
    public boolean isVisibleInActivity() {
        return isAdded() && customActivity != null && customActivity.getIsVisible() && isVisible();
    }
}
