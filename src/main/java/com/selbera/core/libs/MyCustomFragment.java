package com.selbera.core.libs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.CustomFragment;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.interfaces.AlertActivity;
import com.selbera.core.R;

import java.util.ArrayList;

/**
 * Base fragment that is on the EventBus only while resumed, shows error lists through the host
 * activity, and sets a custom action-bar title.
 */
public class MyCustomFragment extends CustomFragment {

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Show a list of the errors to the user
	 */
	protected void showErrors(ArrayList<ErrorMessage> errors) {
		// If the host does not implement AlertActivity, the errors are dropped without notice.
		if (getActivity() instanceof AlertActivity) {
			((AlertActivity) getActivity()).showAlerts(errors);
		}
	}

	@SuppressWarnings("deprecation")
	public void setTitle(String title) {
		Activity activity = this.getActivity();

		if (activity instanceof CustomActivity) {
			CustomActivity customActivity = (CustomActivity) activity;

			// This assumes that the support action bar exists and has a custom view. If
			// action_bar_title is not a TextView, nothing changes.
			View actionBarView = customActivity.getSupportActionBar().getCustomView();
			View titleView = actionBarView.findViewById(R.id.action_bar_title);
			if (titleView instanceof TextView) {
				TextView titleTextView = (TextView) titleView;
				titleTextView.setText(title);
			}
		}
	}

}
