/*
 * Application subclass whose onCreate sets up static state shared across the app: context, network
 * checker, ad repository, storage paths, a key built from decrypted values, and one Volley queue.
 * refreshAds compares the stored last-update time and interval with the clock to decide whether to
 * call fetchAds. fetchAds POSTs the package name and, on a successful reply, stores ad settings,
 * placements and the app list in the repository. onCreate must run before either method, because
 * both read the statics it sets.
 */
package com.fenveno.happybirthdayinstadp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import utils.NetworkChecker;
import utils.ResponseParser;
import app.storage.AdConfig;
import app.storage.AppDatabase;
import app.storage.AppEntry;
import app.storage.AppUtils;
import storage.CryptoHelper;
import app.styles.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global extends BaseApplication {
    public static AppDatabase adRepository;
    public static CryptoHelper cipher;
    public static AdConfig adConfig = new AdConfig();
    /**
     * refreshAds writes currentTime and fetchAds saves it with the ad settings, so calling
     * fetchAds alone saves whatever time the previous refresh recorded.
     */
    public static String currentTime = "", lastTime = "", folder;
    public static int intervalMinutes = 0, appBackground;
    public static ArrayList<AppEntry> appList = new ArrayList<>();
    private static Context appContext;
    /**
     * Stays null until onCreate runs. fetchAds dereferences it, and the resulting exception is
     * caught and sent to Crashlytics.
     */
    private static NetworkChecker networkHelper = null;
    public static String hiddenPathF, hiddenPathW, hiddenPathS, key, accountPath, secretKey;
    private static RequestQueue requestQueue;
    String basePath;
    private String secretKeyHex = "http://127.0.0.1:8642/", cipherIv = "YOUR_CIPHER_IV", cipherKey = "YOUR_CIPHER_KEY";

    public static void fetchAds(final String packName) {
        try {
            String getAdsURL = AppUtils.buildUrl(appContext.getResources().getString(R.string.ads));
            // The static config is replaced by an empty instance before the request, and the
            // response never sets this field again.
            adConfig = new AdConfig();

            final StringRequest stringRequest = new StringRequest(Request.Method.POST, getAdsURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseParser rp = new ResponseParser();
                    rp.setData(response);
                    try {
                        String decryptedData = rp.getData();
                        JSONObject jsonResponse = new JSONObject(decryptedData);
                        int success_status = jsonResponse.getInt("success");
                        // This flag is saved before success is checked, so it is stored even when
                        // success is not 1. If either key is missing, getInt throws and nothing
                        // from this reply is stored.
                        appBackground = jsonResponse.getInt("is_app_bg");
                        AppUtils.saveInt(AppUtils.appBgKey, appBackground, appContext);
                        if (success_status == 1) {
                            JSONObject adsdetails = jsonResponse.getJSONObject("result");
                            adRepository.saveAdv(adsdetails, currentTime);
                            JSONArray placements = adsdetails.getJSONArray("placement_list");
                            if (placements != null && placements.length() != 0) {
                                for (int i = 0; i < placements.length(); i++) {
                                    JSONObject placementObj = placements.getJSONObject(i);
                                    adRepository.savePlacement(placementObj);
                                }
                            }
                            JSONArray appArray = jsonResponse.getJSONArray("app_list");
                            if (appArray != null && appArray.length() != 0) {
                                // Stored apps are cleared only when the reply has at least one
                                // app, so an empty app_list keeps the earlier entries. Each app is
                                // saved with its index in the reply.
                                adRepository.clearApps();
                                for (int i = 0; i < appArray.length(); i++) {
                                    JSONObject appObj = appArray.getJSONObject(i);
                                    adRepository.saveApp(appObj, i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_package", packName);
                    params.put("no_apps", "4");
                    params.put("is_multiple_select", "true");
                    params.put("android_version", String.valueOf(AppConfig.sdkVersion));
                    return params;
                }
            };
            // Without a connection nothing is queued, though adConfig has already been reset
            // above.
            if (networkHelper.isConnected())
                Global.getRequestQueue(appContext).add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void refreshAds(final String packName) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            currentTime = sdf.format(calendar.getTime());
            adConfig = adRepository.getAdv();
            if (adConfig != null) {
                lastTime = adConfig.getLastUpdate();
                intervalMinutes = adConfig.getInterval();
            }
            // An empty lastTime, as on first run, triggers a fetch at once. When getAdv returns
            // null, the time and interval from the previous call are reused.
            if (!lastTime.equalsIgnoreCase("") && lastTime != "") {
                Date dateCurrent = sdf.parse(currentTime);
                Date dateLast = sdf.parse(lastTime);
                long diff = dateCurrent.getTime() - dateLast.getTime();
                // Example: last update 10:00:00 and now 10:45:30 gives 2,730,000 ms, which is 45
                // minutes. An interval of 30 starts a fetch; 60 does not. A negative difference
                // stays in milliseconds and is below any interval of zero or more, so no fetch
                // happens.
                if (diff > 0) {
                    diff = diff / (60 * 1000);
                }
                if (intervalMinutes < 0) {
                    intervalMinutes = 0;
                }
                if (diff >= intervalMinutes) {
                    Global.fetchAds(packName);
                }
            } else {
                Global.fetchAds(packName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Built once on the application context so it outlives activities. synchronized stops
        // concurrent first calls from creating two queues.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            networkHelper = new NetworkChecker(getApplicationContext());
            appContext = this.getApplicationContext();
            adRepository = new AppDatabase(getApplicationContext());

            // From Android 10 on, files go under app-private internal storage. Earlier versions
            // use an external-storage folder built from folder_path and the package name.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                basePath = appContext.getFilesDir().toString();
            } else {
                basePath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
            }
            // Each directory name starts with a dot, which hides it from ordinary listings. Only
            // the account directory is created here, and mkdir makes just the last path level.
            hiddenPathF = basePath + "/." + getResources().getString(R.string.f_path);
            hiddenPathW = basePath + "/." + getResources().getString(R.string.w_path);
            hiddenPathS = basePath + "/." + getResources().getString(R.string.s_path);
            accountPath = basePath + "/." + getResources().getString(R.string.account_name);

            File accountDir = new File(accountPath);
            if (!accountDir.exists()) {
                accountDir.mkdir();
            }

            // Derive the API key from the decrypted parts
            cipher = new CryptoHelper(cipherKey, cipherIv);
            // secretKey is the trimmed decrypted key followed by the trimmed decrypted api_ver
            // string. An exception anywhere in this try leaves the later statics, such as folder,
            // unset.
            String api = new String(cipher.decrypt(getResources().getString(R.string.api_ver)));
            key = new String(cipher.decrypt(secretKeyHex));
            key = key.trim();
            secretKey = key + api.trim();
            folder = getResources().getString(R.string.folder);
            getRequestQueue(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
