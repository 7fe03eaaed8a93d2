package com.quaberex.libraries.application;

import android.view.View;

/**
 * Receives the clicks that layouts route through android:onClick="onClick" to CustomActivity.
 */
public interface XmlClickable {
    void onViewClick(View view);
}
