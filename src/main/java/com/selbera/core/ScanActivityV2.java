/*
 * Runs a ZXing-based QR scanner. Non-empty decoded text is reduced to its last "/" segment and
 * returned to the caller as the "code" extra. An empty result resumes the preview so the user can
 * scan again.
 */
package com.selbera.core;

import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.selbera.core.libs.SimpleScannerActivity;

public class ScanActivityV2 extends SimpleScannerActivity {

    @Override
    public void handleResult(Result rawResult) {
        if (!TextUtils.isEmpty(rawResult.getText())) {
            Intent data_intent = new Intent(App.getAppContext(), LoginActivity.class);
            data_intent.putExtra("code", parseQRCode(rawResult.getText()));
            setResult(RESULT_OK, data_intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
        }
        else {
            // The scanner view stops after each result and needs this call to deliver the next
            // one.
            mScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Splits on "/" and keeps the last piece, so "host/join/ab12" gives "ab12" and "ab12" stays
     * "ab12". split drops trailing empty pieces, so "host/ab12/" also gives "ab12". Null gives "".
     */
    private String parseQRCode(String result){
        String code = "";

        if (result != null) {

            String[] separated = result.split("/");

            if (separated.length > 1) {
                code = separated[separated.length - 1];
            } else {
                code = result;
            }

        }

        return code;

    }

}
