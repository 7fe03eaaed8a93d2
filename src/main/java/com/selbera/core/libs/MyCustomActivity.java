/*
 * Subclasses CustomActivity, and its onCreate override only passes through to the parent.
 */
package com.selbera.core.libs;

import android.os.Bundle;

import com.quaberex.libraries.application.CustomActivity;

public class MyCustomActivity extends CustomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState, int activityLayoutResId) {
		super.onCreate(savedInstanceState, activityLayoutResId);
	}
}
