/*
 * Shows an exit screen with a grid of other apps, an exit button, a back link and a link to the
 * developer's store page. The user's choice goes back to the launching activity as a "code" string
 * extra on an OK result. onCreate wires the views. Only when the network checker reports a
 * connection does it fill the shared Global.appList from Global.adRepository, if the list is
 * empty, and build the grid from it. Both exit paths return "11" and the back link returns "12",
 * so the caller can tell them apart.
 */
package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import utils.NetworkChecker;
import app.styles.AppConfig;
import app.styles.OurAppsAdapter;

public class ExitActivity extends Activity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    NetworkChecker connectivity;
    int thumbSize;

    public void setupRecyclerView() {
        try {
            // Each thumbnail is the screen width divided by 2.4, truncated to an int. For a
            // 1080-pixel width that gives 450, so two of them fit across the 2-column grid.
            thumbSize = (int) (AppConfig.screenWidth / 2.4);
            recyclerView = findViewById(R.id.recycler_view_our_apps);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(mLayoutManager);

            // The adapter gets the shared Global.appList itself, so the grid shows whatever that
            // list holds when this runs.
            adapter = new OurAppsAdapter(Global.appList, ExitActivity.this, thumbSize);

            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A hardware back press counts as exiting: it returns "11" like the exit button, not the
        // "12" of the back link.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("code", "11");
        setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
        try {
            // finish() only schedules teardown, so this line still runs and swaps the default
            // close animation for a fade.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        AppCompatTextView txt_title = findViewById(R.id.txtTitle);
        AppCompatTextView txt_subtitle = findViewById(R.id.txtSubtitle);
        txt_title.setText(getResources().getString(R.string.title_exit));
        txt_subtitle.setText(getResources().getString(R.string.msg_exit));

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("code", "12");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });


        connectivity = new NetworkChecker(this);
        // Without a connection the grid is never given an adapter and stays empty.
        if (connectivity.isConnected()) {
            if (Global.appList == null) {
                Global.appList = new ArrayList<>();
            }
            // The repository, which Global.fetchAds writes app entries into, is read only when the
            // list is empty, so later exit screens reuse a list loaded once.
            if (Global.appList != null && Global.appList.size() <= 0) {
                Global.appList = Global.adRepository.getApps();
            }
            if (Global.appList != null && Global.appList.size() > 0) {
                setupRecyclerView();
            }
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        findViewById(R.id.btnExit).setAnimation(animation);
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("code", "11");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                try {
                    // Ion's response and bitmap caches are cleared on the way out. A failure here
                    // is sent to Crashlytics and does not stop the exit, since finish() was
                    // already called.
                    Ion.getDefault(ExitActivity.this).getCache().clear();
                    Ion.getDefault(ExitActivity.this).getBitmapCache().clear();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        findViewById(R.id.moreapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the developer page for the account_name string. Starting the intent
                    // throws when no app can handle it, and the catch logs that instead of
                    // crashing.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.account_name)));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }
}
