/*
 * Home menu screen that gathers ad consent and sends the user on to the photo editor, wallpapers,
 * saved work, sharing or the privacy pages. onCreate sets the layout, starts an asynchronous
 * consent update through the User Messaging Platform, then wires the menu rows; the update's
 * success callback either loads the consent form through showConsentForm or hides the GDPR row.
 * The GDPR row later calls showPrivacyForm, which shows the form whatever the consent status. The
 * photo editor and wallpapers rows store frame type 0 or 1 through AppUtils before opening
 * CategoryActivity, which reads that value back in its onCreate. Back presses go through
 * ExitActivity, and this screen finishes only when that activity returns RESULT_OK with code "11".
 */
package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.storage.AppUtils;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import utils.DialogUtils;
import utils.NetworkChecker;
import utils.PrefUtils;

public class AgreementActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; used for the fade animation and the preference writes in the click
     * handlers.
     */
    private Context context;

    NetworkChecker networkChecker = null;

    /**
     * Holds the most recently loaded form; each load in showConsentForm or showPrivacyForm
     * replaces it.
     */
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the activity reaches STARTED; registering later from a click would throw.
     */
    ActivityResultLauncher<Intent> exitLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                Intent data = result.getData();
                                if (data != null) {
                                    Bundle extras = data.getExtras();
                                    // The result must carry a "code" extra; ExitActivity is
                                    // expected to supply it.
                                    String actionCode = extras.getString("code");
                                    // Only a code of "11", in any letter case, closes this screen;
                                    // any other code, a cancelled result or missing data leaves
                                    // the menu open.
                                    if (actionCode.equalsIgnoreCase("11")) {
                                        finish();
                                    }
                                }
                            }
                        }
                    });


    @Override
    public void onBackPressed() {
        // Back does not finish directly; ExitActivity decides through the result handled by
        // exitLauncher.
        Intent intent = new Intent(AgreementActivity.this, ExitActivity.class);
        exitLauncher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkChecker = new NetworkChecker(this);
        context = this;
        // The layout must be set before requestConsent, because the success callback looks up
        // llGDPRPolicy in it.
        setContentView(R.layout.activity_agreement_new);

        // The consent update is asynchronous, so setupViews normally runs before either consent
        // callback fires.
        requestConsent();
        setupViews();

    }

    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                // When isConsentFormAvailable() is false, the GDPR row is hidden so it cannot reopen
                // the form. Otherwise the form is loaded and may be shown.
                if (consentInformation.isConsentFormAvailable()) {
                    showConsentForm();
                } else {
                    try {

                        // Hiding the row removes the only entry point to showPrivacyForm on this
                        // screen.
                        findViewById(R.id.llGDPRPolicy).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                // On failure only the error message is shown; the GDPR row stays visible, so the
                // user can still open the form.
                Toast.makeText(AgreementActivity.this, formError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupViews() {
        AppUtils.initialize();
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not add a second one, so this is repeated on every onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The same string resource serves as both the channel id and its user-visible name.
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.default_notification_channel_id), getResources().getString(R.string.default_notification_channel_id), importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // One Animation instance is attached to all three rows, so they fade in together.
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.fadein);
        LinearLayout photoEditor = (LinearLayout) findViewById(R.id.llPhotoEditor);
        final LinearLayout llWallpapers = (LinearLayout) findViewById(R.id.llWallpapers);
        LinearLayout llMyWork = (LinearLayout) findViewById(R.id.llMyWork);
        photoEditor.setAnimation(myAnim);

        llWallpapers.setAnimation(myAnim);

        llMyWork.setAnimation(myAnim);
        photoEditor.setOnClickListener(view -> onPhotoEditorClick(view));
        llWallpapers.setOnClickListener(view -> onWallpapersClick(view));
        findViewById(R.id.llPrivacyPolicy).setOnClickListener(view -> onPrivacyClick(view));
        findViewById(R.id.llGDPRPolicy).setOnClickListener(view -> onGdprClick(view));
        llMyWork.setOnClickListener(view -> onMyWorkClick(view));
        findViewById(R.id.llShare).setOnClickListener(view -> onShareClick(view));


    }


    private void onPhotoEditorClick(View view) {
        // The "dp" flag is written only the first time; later clicks find it set and skip the
        // write.
        if (!PrefUtils.getFlag("dp", false, context)) {
            PrefUtils.setFlag("dp", context);
        }
        // Frame type 0 is what CategoryActivity reads back and sends to the repository and server
        // as frame_type.
        AppUtils.saveInt(AppUtils.frameTypeKey, 0, context);
        startActivity(new Intent(AgreementActivity.this, CategoryActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onWallpapersClick(View view) {
        // Same first-time flag pattern as the photo editor row, under the "background" key.
        if (!PrefUtils.getFlag("background", false, context)) {
            PrefUtils.setFlag("background", context);
        }
        // Frame type 1 selects the other category set in CategoryActivity.
        AppUtils.saveInt(AppUtils.frameTypeKey, 1, context);
        startActivity(new Intent(AgreementActivity.this, CategoryActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    private void onGdprClick(View view) {
        showPrivacyForm();
    }

    private void onMyWorkClick(View view) {
        startActivity(new Intent(AgreementActivity.this, ViewFilesActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onShareClick(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A wildcard text type lets any app that accepts text appear in the chooser.
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } catch (ActivityNotFoundException ex) {
            // A missing target shows an error dialog; any other exception is only logged.
            DialogUtils.showMessage(this, getResources().getString(R.string.msg_error));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getShareText() {
        // The store listing link ends with this app's own package name, so it always points at the
        // installed app.
        return getResources().getString(R.string.msg_share_app) + " \n\n " + " https://play.google.com/store/apps/details?id=" + this.getPackageName();
    }

    private void openPrivacyPolicy() {
        try {

            Uri uri = Uri.parse("https://" + "studio.example/privacy-policy/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can open the link, nothing happens and no message is shown.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Stores the loaded form in consentForm. It is shown only when getConsentStatus() is
     * REQUIRED or UNKNOWN; for other values it stays loaded but hidden. Errors when dismissing the form are
     * ignored.
     */
    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                AgreementActivity.this.consentForm = consentForm;
                if (consentInformation.getConsentStatus() == ConsentInformation.REQUIRED
                        || consentInformation.getConsentStatus() == ConsentInformation.UNKNOWN) {
                    // The form is shown only while consent is still needed or undetermined; after
                    // consent is obtained the loaded form is kept but not displayed.
                    consentForm.show(AgreementActivity.this,
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {

                                }
                            });
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                // A load failure only shows the error text; nothing is retried.
                Toast.makeText(AgreementActivity.this, formError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike showConsentForm, this shows the form whatever the consent status is. That
     * lets the GDPR row reopen it at any time.
     */
    public void showPrivacyForm() {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                AgreementActivity.this.consentForm = consentForm;
                // Shown unconditionally, so a user who already answered can change the choice.
                consentForm.show(AgreementActivity.this,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {

                            }
                        });
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                Toast.makeText(AgreementActivity.this, formError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
