/*
 * Joins an event by its code, which is typed by the user, passed in from a scan, or recalled from
 * preferences. tryConnect shows the loading indicator and asks the proxy for the event with the
 * field's text. On OnGetEventSuccessEvent the code is saved under "event_code" and the dashboard
 * is requested through FragmentInteraction; an error event shows the errors if the fragment is
 * visible. The scan and register buttons only fire FragmentInteraction events for other screens.
 */
package com.selbera.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.Preferences;
import com.quaberex.libraries.application.XmlClickable;
import com.selbera.core.R;
import com.selbera.core.events.FragmentInteraction;
import com.selbera.core.events.Proxy;
import com.selbera.core.libs.MyCustomFragment;
import com.squareup.otto.Subscribe;

public class LoginFragment extends MyCustomFragment implements
XmlClickable, View.OnClickListener {


    /**
     * Held in a plain field set by newInstance rather than in the arguments bundle.
     */
    private String qrCode;
    /**
     * Assigned in onViewCreated; tryConnect and onGetEventSuccess read it, so neither may run
     * before the view exists.
     */
    private EditText code;



    public static LoginFragment newInstance(String code) {
        LoginFragment fragment = new LoginFragment();

        fragment.qrCode = code;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_login);

        LinearLayout content_container = (LinearLayout)rootView.findViewById(R.id.content_container);

        // Hide the soft keyboard when tapping outside the input
        content_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the tapped container's window token; flag 0 requests no special hide
                // behaviour.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        return rootView;
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        code = (EditText) view.findViewById(R.id.code);
        // A code passed in is filled in and sent at once. An empty one, or none when the system
        // recreates the fragment, instead prefills the code saved after the last successful join.
        if (qrCode != null && !"".equals(qrCode)) {
            code.setText(qrCode);
            // The passed-in code is sent during view creation, so a scan needs no extra tap.
            tryConnect();
        } else {
            code.setText(Preferences.getStringPref("event_code"));
        }

        // Add analytics
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(LoginFragment.class.getSimpleName()));

    }


    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        // Scan, join-by-code and register are the only ids handled; other clicks are ignored.
        if (id == R.id.button_qr_code) {

                showScanActivity();

        } else if (id == R.id.button_code) {
                tryConnect();
        } else if (id == R.id.button_register) {
                register();
        }
    }



    /**
     * Left empty; this fragment's buttons are handled in onViewClick.
     */
    @Override
    public void onClick(View view) {


    }

    private void showScanActivity(){
               FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_SCAN,null);
}

    private void register()
    {
     FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_REGISTER,null);
    }


    private void tryConnect()
    {
               ((CustomActivity) getActivity()).showLoading();
               // The field's text is sent as it is, with no trimming and no empty check.
               com.selbera.core.communication.Proxy.getInstance().getEvent(code.getText().toString());
    }


    @Subscribe
    public void onGetEventSuccess(Proxy.OnGetEventSuccessEvent event) {
        // The code is stored before navigating, so the next visit without a passed-in code
        // prefills it.
        Preferences.storeStringPref("event_code",code.getText().toString());
        ((CustomActivity) getActivity()).hideLoading();
        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_DASHBOARD,null);

    }


    @Subscribe
    public void onError(com.selbera.core.events.Error.OnErrorEvent event) {
        // Errors are shown only when this fragment is visible and its host is a CustomActivity
        // that reports itself visible; otherwise the event is ignored.
        if (isVisible() && getActivity() instanceof CustomActivity && (  (CustomActivity) getActivity()).getIsVisible())
        {
            ((CustomActivity) getActivity()).hideLoading();
            super.showErrors(event.getErrors());
        }
    }
}
