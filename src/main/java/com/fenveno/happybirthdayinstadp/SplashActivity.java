/*
 * Prepares app state on launch, then opens AgreementActivity. On Android 10 and later, PrepareTask
 * starts at once. Below that version, read storage, write storage and internet permissions must
 * all be granted first, and they are requested if missing. PrepareTask refreshes ads through
 * Global when connected, creates the external folders on the older versions, and stores the screen
 * size in AppConfig for later screens. When it ends, the splash opens the agreement screen with a
 * fade and finishes.
 */
package com.fenveno.happybirthdayinstadp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.storage.AppUtils;
import app.styles.AppConfig;

import utils.NetworkChecker;

import java.io.File;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends Activity {
    /**
     * Filled only below Android 10; on later versions both stay null.
     */
    public String  appFolderPath,publicFolderPath;
    NetworkChecker networkChecker=null;

    /**
     * Creates the app folder (folder_path resource plus package name), its hidden subfolder named
     * "." plus account_name, and the public app_path folder. The results of mkdirs are not
     * checked.
     */
    private void createAppFolders(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            appFolderPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
            publicFolderPath = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_path);

            File direct = new File(appFolderPath);
            if(!direct.isDirectory()){ direct.mkdirs();}

            direct = new File(appFolderPath + "/." + getResources().getString(R.string.account_name));
            if(!direct.isDirectory()){ direct.mkdirs();}

            direct = new File(publicFolderPath);
            if(!direct.isDirectory()){direct.mkdirs();}
        }
    }
    /**
     * Request code 1 is the value onRequestPermissionsResult matches. The array order sets the
     * grantResults indexes: 0 read, 1 write, 2 internet.
     */
    private void requestStoragePermissions() {
        //Request write external permissions
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET},
                1);
    }
    /**
     * True only when all three permissions are granted.
     */
    public boolean hasStoragePermissions() {
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int internetPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.INTERNET);
        return readPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED && internetPermission == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Runs the preparation on AsyncTask's thread pool. Exceptions are reported and swallowed, so
     * the agreement screen opens even if a step fails.
     */
    private class PrepareTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(networkChecker.isConnected()) {
                    //refresh all data
                    Global.refreshAds(getPackageName());


                    AppUtils.initialize();
                }
                //create app folders
                createAppFolders();

                //getting screen dimensions
                DisplayMetrics displaymetrics = new DisplayMetrics();
                // Takes the full pixel size of the default display.
                SplashActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                // For example, a 1080-pixel-wide screen gives screenWidth 1080, which
                // SelectStickerPackActivity divides for its cell sizes.
                AppConfig.screenHeight = displaymetrics.heightPixels;
                AppConfig.screenWidth =  displaymetrics.widthPixels;

            } catch (Exception ex) {
                ex.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return null;
        }

        /**
         * Runs on the main thread once doInBackground returns.
         */
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            //Open agreement screen
            Intent in = new Intent(SplashActivity.this,
                    AgreementActivity.class);
            startActivity(in);
            SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        networkChecker=new NetworkChecker(this);

        try {
            // From Android 10 on, no permission check is made before preparing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PrepareTask task = new PrepareTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                if (hasStoragePermissions()) {
                    PrepareTask task = new PrepareTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    requestStoragePermissions();
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        switch (requestCode) {
            case 1: {
                // An interrupted request gives an empty array, and then nothing happens. A denial
                // asks again, repeating until everything is granted, unless the user chose not to
                // be asked again: then the splash closes.
                if (grantResults.length > 0) {
                    // The indexes follow the order of the array in requestStoragePermissions.
                    boolean readStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean internet = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if(readStorage && writeStorage && internet) {
                        PrepareTask task = new PrepareTask();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestStoragePermissions();
                    }else {
                        finish();
                    }
                }
            }
        break;
        }
    }

}
