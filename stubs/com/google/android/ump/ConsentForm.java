// Stand-in for the User Messaging Platform's consent form: a plain dialog; once it is dismissed
// consent counts as obtained.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app shows ads and uses analytics. Do you consent?")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    information.setObtained();
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
