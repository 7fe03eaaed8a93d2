package com.quaberex.libraries.interfaces;

import com.quaberex.libraries.communication.ErrorMessage;

import java.util.ArrayList;

/**
 * An activity that can show a list of errors to the user.
 */
public interface AlertActivity {
    void showAlerts(ArrayList<ErrorMessage> errors);
}
