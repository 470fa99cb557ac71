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
import androidx.appcompat.app.AppCompatActivity;

import app.storage.AppUtils;

import f4.b_2;
import f4.f_2;

import utils.DialogUtils;
import utils.NetworkChecker;
import utils.PrefUtils;

/**
 * Home screen that opens the photo editor, wallpapers, saved work, sharing and the policy pages.
 * It runs the consent request every time it is created.
 */
public class AgreementActivity extends AppCompatActivity {
    private Context context;

    NetworkChecker networkChecker = null;

    private b_2 consentForm;
    private f4.c_2 consentInformation;

    /**
     * Handles the result from ExitActivity. This screen closes only on RESULT_OK when the "code"
     * extra equals "11", compared without regard to case. Any other result leaves it open.
     */
    ActivityResultLauncher<Intent> exitLauncher =
            registerForActivityResult(new d.c_2(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                Intent data = result.getData();
                                if (data != null) {
                                    Bundle extras = data.getExtras();
                                    String actionCode = extras.getString("code");
                                    if (actionCode.equalsIgnoreCase("11")) {
                                        finish();
                                    }
                                }
                            }
                        }
                    });


    /**
     * Back does not close this screen directly. It opens ExitActivity, and exitLauncher acts on
     * its result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AgreementActivity.this, ExitActivity.class);
        exitLauncher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkChecker = new NetworkChecker(this);
        context = this;
        setContentView(R.layout.activity_agreement_new);

        // Runs after setContentView, so the llGDPRPolicy row already exists when the callback
        // tries to hide it.
        requestConsent();
        setupViews();

    }

    private void requestConsent() {
        f4.d_2 params = new f4.d_2.a_2()
                .b(false)
                .a();
        consentInformation = f_2.a(this);
        consentInformation.c(this, params, new f4.c_2.b_2() {
            @Override
            public void a() {
                // When consentInformation.b() is false, the GDPR row is hidden so it cannot reopen
                // the form. Otherwise the form is loaded and may be shown.
                if (consentInformation.b()) {
                    showConsentForm();
                } else {
                    try {

                        // The try keeps a missing view from throwing out of the callback.
                        findViewById(R.id.llGDPRPolicy).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new f4.c_2.a_2() {
            @Override
            public void a(f4.e_2 formError) {
                // The error is only shown as a toast. setupViews runs regardless of this callback,
                // so the screen stays usable.
                Toast.makeText(AgreementActivity.this, formError.a().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupViews() {
        AppUtils.initStorage();
        // Notification channels exist only from API 26 (O). The channel id is also used as its
        // visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.default_notification_channel_id), getResources().getString(R.string.default_notification_channel_id), importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // All three tiles share one animation instance, so they fade in together.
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
        // The flag is written only the first time; later clicks find it set and skip the write.
        if (!PrefUtils.getFlag("dp", false, context)) {
            PrefUtils.setFlag("dp", context);
        }
        // CategoryActivity reads frameTypeKey in onCreate, so the value must be saved before it
        // starts. Photo editor saves 0 and wallpapers save 1.
        AppUtils.saveInt(AppUtils.frameTypeKey, (int) 0, context);
        startActivity(new Intent(AgreementActivity.this, CategoryActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onWallpapersClick(View view) {
        if (!PrefUtils.getFlag("background", false, context)) {
            PrefUtils.setFlag("background", context);
        }
        AppUtils.saveInt(AppUtils.frameTypeKey, (int) 1, context);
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
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } catch (ActivityNotFoundException ex) {
            DialogUtils.showMessage(this, getResources().getString(R.string.msg_error));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getShareText() {
        // Example: the share message, a blank line, then the store link ending in this app's
        // package name.
        String shareBody = getResources().getString(R.string.msg_share_app) + " \n\n " + " https://play.google.com/store/apps/details?id=" + this.getPackageName();
        return shareBody;
    }

    private void openPrivacyPolicy() {
        try {

            Uri uri = Uri.parse("https://" + "studio.example/privacy-policy/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // The page opens only if some app can handle the view intent. Otherwise the click does
            // nothing.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Stores the loaded form in consentForm. It is shown only when consentInformation.a() returns
     * 2 or 0; for other values it stays loaded but hidden. Errors when dismissing the form are
     * ignored.
     */
    public void showConsentForm() {
        f_2.b(this, new f_2.b_2() {
            @Override
            public void a(b_2 consentForm) {
                AgreementActivity.this.consentForm = consentForm;
                if (consentInformation.a() == 2
                        || consentInformation.a() == 0) {
                    consentForm.a(AgreementActivity.this,
                            new b_2.a_2() {
                                @Override
                                public void a(f4.e_2 formError) {

                                }
                            });
                }
            }
        }, new f_2.a_2() {
            @Override
            public void b(f4.e_2 formError) {
                Toast.makeText(AgreementActivity.this, formError.a().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike showConsentForm, this shows the form whatever consentInformation.a() returns. That
     * lets the GDPR row reopen it at any time.
     */
    public void showPrivacyForm() {
        f_2.b(this, new f_2.b_2() {
            @Override
            public void a(b_2 consentForm) {
                AgreementActivity.this.consentForm = consentForm;
                consentForm.a(AgreementActivity.this,
                        new b_2.a_2() {
                            @Override
                            public void a(f4.e_2 formError) {

                            }
                        });
            }
        }, new f_2.a_2() {
            @Override
            public void b(f4.e_2 formError) {
                Toast.makeText(AgreementActivity.this, formError.a().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
