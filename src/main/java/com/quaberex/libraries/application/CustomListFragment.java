package com.quaberex.libraries.application;

import android.support.v4.app.ListFragment;

/**
 * Base list fragment.
 */
public class CustomListFragment extends ListFragment {
}
