/*
 * Gives each subclass one progress dialog, built on first use and reused afterwards: showProgress
 * sets a new message before each show, and removeProgress dismisses the dialog only when it is
 * showing, so calling it first does nothing.
 */
package com.garbetro.rc.activity;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity {
    private ProgressDialog progressDialog;

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void removeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
