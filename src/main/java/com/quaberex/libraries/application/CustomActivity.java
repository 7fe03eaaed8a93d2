package com.quaberex.libraries.application;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.interfaces.AlertActivity;
import com.selbera.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity: content view from a layout id, a loading dialog, visibility tracking, error alerts,
 * and clicks declared in XML handed on to the attached XmlClickable fragments.
 */
public class CustomActivity extends AppCompatActivity implements AlertActivity, View.OnClickListener {
    private ProgressDialog progressDialog;
    private boolean isVisible = false;

    public void onCreate(Bundle savedInstanceState, int activityLayoutResId) {
        super.onCreate(savedInstanceState);
        setContentView(activityLayoutResId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean getIsVisible() {
        return isVisible;
    }

    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
            progressDialog.setTitle(getString(R.string.progress_dialog_title));
            progressDialog.setMessage(getString(R.string.progress_dialog_message));
        }
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Target of android:onClick="onClick": the view goes to every attached fragment that is
     * XmlClickable. The activity's own onViewClick is not called, since subclasses route it here.
     */
    @Override
    public void onClick(View view) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof XmlClickable && fragment.isAdded()) {
                ((XmlClickable) fragment).onViewClick(view);
            }
        }
    }

    @Override
    public void showAlerts(ArrayList<ErrorMessage> errors) {
        for (ErrorMessage error : errors) {
            new AlertDialog.Builder(this)
                    .setTitle(error.getTitle())
                    .setMessage(error.getMessage())
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
