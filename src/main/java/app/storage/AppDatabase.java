/*
 * Caches remotely fetched configuration and catalog data in a local SQLite database and reads it
 * back as model objects. Each save method opens the writable database and copies named JSON fields
 * into ContentValues. It then updates the row keyed on that record's id column, inserts only when
 * no row was updated, and closes the database, so repeated saves of one id act as upserts even
 * though no table declares a primary key. Each read method runs a query, maps each cursor row onto
 * a new model object, closes cursor and database, and returns null instead of an empty list when
 * nothing matches. Frame and background data use identically shaped paired tables, and a type
 * argument of 1 selects the background table.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns all ten cache tables. Every public method below opens its own connection through
 * getWritableDatabase and closes it before returning, so no connection is held between calls.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public AppDatabase(Context context) {
        // Opens the named database file with the default cursor factory at schema version 1;
        // raising that number makes SQLiteOpenHelper run onUpgrade, which discards every table.
        super(context, "fenveno_may_2021.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Holds one ad configuration row, because saveAdv always writes ads_id 1. SQLite has no
        // real boolean type, so these BOOLEAN columns hold 1 or 0, and the read methods turn them
        // back into booleans with getInt(...) > 0.
        String CREATE_ADV_TBL = "CREATE TABLE IF NOT EXISTS adv_master(" +
                " ads_id INTEGER , " +
                " active_admob BOOLEAN, " +
                " admob_app_id TEXT, " +
                " is_admob_banner BOOLEAN , is_admob_inter BOOLEAN," +
                " is_admob_mrect BOOLEAN , is_admob_rewarded BOOLEAN ," +
                " tiny_url TEXT, auto_time INTEGER, failed_request INTEGER, my_update_time TEXT, is_admob_native BOOLEAN  ,is_online_frames_available BOOLEAN   )";

        // Column order matters here: getApps reads this table by position, 0 apps_id, 1 app_image,
        // 2 app_url, 3 app_name.
        String CREATE_APP_TBL = "CREATE TABLE IF NOT EXISTS app_master(" +
                " apps_id INTEGER , " +
                " app_image TEXT, " +
                " app_url TEXT, " +
                " app_name TEXT  )";

        // Maps a placement name to its id; saveApp-style upserts key this table on the name text,
        // not on a number.
        String CREATE_PLC_TBL = "CREATE TABLE IF NOT EXISTS placement_master(" +
                " placement_name TEXT , " +
                " placement_id TEXT   )";


        // Categories for frames; category_bg_master below has exactly the same columns, so
        // saveCategory and getCategories can switch between them by table name alone.
        String CREATE_FCAT_TBL = "CREATE TABLE IF NOT EXISTS category_frame_master(" +
                " applist_category_id INTEGER , " +
                " applist_category_name TEXT, " +
                " applist_category_icon TEXT, " +
                " applist_category_banner TEXT, app_icon_url TEXT, is_trending BOOLEAN, is_enable BOOLEAN, is_delete BOOLEAN  )";


        String CREATE_BGCAT_TBL = "CREATE TABLE IF NOT EXISTS category_bg_master(" +
                " applist_category_id INTEGER , " +
                " applist_category_name TEXT, " +
                " applist_category_icon TEXT, " +
                " applist_category_banner TEXT, app_icon_url TEXT, is_trending BOOLEAN, is_enable BOOLEAN, is_delete BOOLEAN  )";


        // Sub-categories for frames; applist_category_id links each row to its parent category and
        // is the filter used by getSubCategories. sub_category_bg mirrors these columns.
        String CREATE_FSCAT_TBL = "CREATE TABLE IF NOT EXISTS sub_category_frame(" +
                " multi_apps_id INTEGER , " +
                " app_name TEXT, " +
                " app_package TEXT, " +
                " app_icon TEXT, app_banner TEXT, applist_category_id INTEGER, app_icon_url TEXT, is_trending BOOLEAN, is_enable BOOLEAN, is_delete BOOLEAN  )";

        String CREATE_BGSCAT_TBL = "CREATE TABLE IF NOT EXISTS sub_category_bg(" +
                " multi_apps_id INTEGER , " +
                " app_name TEXT, " +
                " app_package TEXT, " +
                " app_icon TEXT, app_banner TEXT, applist_category_id INTEGER, app_icon_url TEXT, is_trending BOOLEAN, is_enable BOOLEAN, is_delete BOOLEAN  )";

        // Read by position in getFrames: 0 frame_id, 1 multi_apps_id, 2 frame_name, 3 frame_path,
        // 4 frame_type. multi_apps_id links a frame to its sub-category.
        String CREATE_FRM_TBL = "CREATE TABLE IF NOT EXISTS frames_master(" +
                " frame_id INTEGER , " +
                " multi_apps_id INTEGER , " +
                " frame_name TEXT, " +
                " frame_path TEXT, frame_type INTEGER  )";


        // Read by position in getStickers: 0 sticker_id, 1 sticker_app_id, 2 sticker_image_name, 3
        // sticker_image_path. sticker_app_id links a sticker to its pack.
        String CREATE_STK_TBL = "CREATE TABLE IF NOT EXISTS sticker_master(" +
                " sticker_id INTEGER , " +
                " sticker_app_id INTEGER , " +
                " sticker_image_name TEXT, " +
                " sticker_image_path TEXT  )";


        // is_downloaded is set by saveStickerPack only when it inserts a new row and afterwards
        // changed only by markStickerPackDownloaded.
        String CREATE_STK_APP_TBL = "CREATE TABLE IF NOT EXISTS sticker_packs_master(" +
                " sticker_app_id INTEGER , " +
                " sticker_app_name TEXT, " +
                " sticker_package TEXT, " +
                " sticker_wp_icon TEXT, sticker_app_icon TEXT, sticker_folder_path TEXT, sticker_app_banner TEXT, " +
                "is_trending BOOLEAN, is_for_wp BOOLEAN, is_enable BOOLEAN, is_delete BOOLEAN, is_free BOOLEAN, " +
                "is_downloaded BOOLEAN, total_sticker INTEGER  )";



        // No table references another, so creation order doesn't matter; IF NOT EXISTS lets
        // onUpgrade call onCreate again without failing on leftovers.
        db.execSQL(CREATE_ADV_TBL);
        db.execSQL(CREATE_APP_TBL);
        db.execSQL(CREATE_PLC_TBL);
        db.execSQL(CREATE_FCAT_TBL);
        db.execSQL(CREATE_BGCAT_TBL);
        db.execSQL(CREATE_FSCAT_TBL);
        db.execSQL(CREATE_BGSCAT_TBL);
        db.execSQL(CREATE_FRM_TBL);
        db.execSQL(CREATE_STK_TBL);
        db.execSQL(CREATE_STK_APP_TBL);


    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every cached table is dropped, so an upgrade leaves the database empty until the save
        // methods run again; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS adv_master");
        db.execSQL("DROP TABLE IF EXISTS app_master");
        db.execSQL("DROP TABLE IF EXISTS placement_master");
        db.execSQL("DROP TABLE IF EXISTS category_frame_master");
        db.execSQL("DROP TABLE IF EXISTS category_bg_master");
        db.execSQL("DROP TABLE IF EXISTS sub_category_frame");
        db.execSQL("DROP TABLE IF EXISTS sub_category_bg");
        db.execSQL("DROP TABLE IF EXISTS sticker_packs_master");
        db.execSQL("DROP TABLE IF EXISTS sticker_master");
        db.execSQL("DROP TABLE IF EXISTS frames_master");

        // Recreates the same ten tables empty; onCreate must stay in step with this drop list or a
        // table would survive an upgrade with its old schema.
        onCreate(db);
    }


    // ------------------------ Saving data ------------------------ //


    public void saveAdv(JSONObject d, String time){

        // Opened before the JSON is read, so the database is opened even when the JSON turns out
        // to be malformed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            // The fixed id 1 keeps adv_master at a single row: the first save inserts it and every
            // later save updates it.
            values.put("ads_id", 1);
            // getBoolean and getInt throw JSONException when a key is missing or its value can't
            // be coerced; the catch logs it, and the write below still runs with only the fields
            // put before the failure.
            values.put("active_admob", d.getBoolean("active_admob"));
            values.put("admob_app_id", d.getString("admob_app_id"));
            values.put("is_admob_banner", d.getBoolean("is_admob_banner"));
            values.put("is_admob_inter", d.getBoolean("is_admob_inter"));
            values.put("is_admob_mrect", d.getBoolean("is_admob_mrect"));
            values.put("is_admob_native", d.getBoolean("is_admob_native"));
            values.put("is_admob_rewarded", d.getBoolean("is_admob_rewarded"));
            values.put("tiny_url", d.getString("tiny_url"));
            values.put("auto_time", d.getInt("auto_time"));
            values.put("failed_request", d.getInt("failed_request"));
            // The caller's time string is stored unchanged and returned by getAdv as the last
            // update value.
            values.put("my_update_time", time);
            values.put("is_online_frames_available", d.getBoolean("is_online_frames_available"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // update returns the number of rows changed. On the very first save the table is empty, so
        // this is 0 and the insert below creates the row; on the second save it is 1 and no insert
        // happens.
        int id = db.update("adv_master", values, "ads_id=?", new String[]{String.valueOf(1)});

        if(id == 0){
            db.insert("adv_master", null, values);
        }

        // Closing here means the next call reopens the database through the helper.
        db.close();
    }


    /**
     * The row id comes from the caller, not from the JSON, so the caller decides which app_master
     * row this record replaces.
     */
    public void saveApp(JSONObject d, int id){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {

            values.put("apps_id", id);
            values.put("app_image", d.getString("app_image"));
            values.put("app_url", d.getString("app_url"));
            values.put("app_name", d.getString("app_name"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Matches on apps_id; with no primary key, an existing row with this id is overwritten in
        // place rather than duplicated.
        int row_effected = db.update("app_master", values, "apps_id=?", new String[]{String.valueOf(id)});

        if(row_effected == 0){
            db.insert("app_master", null, values);
        }

        db.close();
    }


    /**
     * Removes every app_master row. saveApp only updates or adds rows, so this is the only way
     * here to drop apps that are no longer in a newer list.
     */
    public void clearApps(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM app_master;");
        db.close();
    }

    /**
     * frameType is unboxed in the comparison below, so it must not be null or a
     * NullPointerException is thrown.
     */
    public void saveCategory(JSONObject d, Integer frameType){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stays 0 if the id lookup fails, in which case the update below targets category id 0.
        int id = 0;
        try {
            id = d.getInt("applist_category_id");
            values.put("applist_category_id", id);
            values.put("applist_category_name", d.getString("applist_category_name"));
            values.put("applist_category_icon", d.getString("applist_category_icon"));
            values.put("applist_category_banner", d.getString("applist_category_banner"));
            values.put("app_icon_url", d.getString("app_icon_url"));
            values.put("is_trending", d.getBoolean("is_trending"));
            values.put("is_enable", d.getBoolean("is_enable"));
            values.put("is_delete", d.getBoolean("is_delete"));
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        int row_effected;
        String TBL;

        // type 1 is background, anything else is frame
        if(frameType == 1){
            TBL = "category_bg_master";
        }else{
            TBL = "category_frame_master";
        }

        // Keyed on applist_category_id only, so re-saving category 5 overwrites its name, icons
        // and flags rather than adding a second row.
        row_effected = db.update(TBL, values, "applist_category_id=?", new String[]{String.valueOf(id)});

        if(row_effected == 0){
            db.insert(TBL, null, values);
        }

        db.close();
    }


    /**
     * Same upsert pattern as saveCategory, keyed on multi_apps_id; the stored applist_category_id
     * is what getSubCategories filters on.
     */
    public void saveSubCategory(JSONObject d, Integer frameType){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int id = 0;
        try {
            id = d.getInt("multi_apps_id");
            values.put("multi_apps_id", id);
            values.put("app_name", d.getString("app_name"));
            values.put("app_package", d.getString("app_package"));
            values.put("app_icon", d.getString("app_icon"));
            values.put("app_banner", d.getString("app_banner"));
            values.put("applist_category_id", d.getInt("applist_category_id"));
            values.put("app_icon_url", d.getString("app_icon_url"));
            values.put("is_trending", d.getBoolean("is_trending"));
            values.put("is_enable", d.getBoolean("is_enable"));
            values.put("is_delete", d.getBoolean("is_delete"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        int row_effected;
        String TBL;

        // type 1 is background, anything else is frame
        if(frameType == 1){
            TBL = "sub_category_bg";
        }else{
            TBL = "sub_category_frame";
        }

        // Because the key is multi_apps_id alone, saving the same id under a different parent
        // category moves the row to that category.
        row_effected = db.update(TBL, values, "multi_apps_id=?", new String[]{String.valueOf(id)});

        if(row_effected == 0){
            db.insert(TBL, null, values);
        }

        db.close();
    }


    /**
     * Keyed on the placement name text, which getPlacement later binds as its lookup parameter.
     */
    public void savePlacement(JSONObject d){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stays the empty string if placement_name can't be read, and the update below then
        // matches on that value.
        String id ="";
        try {
            id = d.getString("placement_name");
            values.put("placement_name", id);
            values.put("placement_id", d.getString("placement_id"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // id is already a String, so String.valueOf returns it unchanged as the bound argument.
        int row_effected = db.update("placement_master", values, "placement_name=?", new String[]{String.valueOf(id)});

        if(row_effected == 0){
            db.insert("placement_master", null, values);
        }

        db.close();
    }


    /**
     * frameType and packageId come from the caller and are stored as frame_type and multi_apps_id,
     * the two columns getFrames filters on.
     */
    public void saveFrame(JSONObject d, int frameType, int packageId){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int id = 0;
        try {
            id = d.getInt("frame_id");
            values.put("frame_id", id);
            values.put("multi_apps_id", packageId);
            values.put("frame_name", d.getString("frame_name"));
            values.put("frame_path", d.getString("frame_path"));
            values.put("frame_type", frameType);


        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Keyed on frame_id alone, so saving frame 7 under another type or package rewrites the
        // existing row instead of adding a second one.
        int row_effected = db.update("frames_master", values, "frame_id=?", new String[]{String.valueOf(id)});

        if(row_effected == 0){
            db.insert("frames_master", null, values);
        }

        db.close();
    }


    /**
     * id is the owning pack's sticker_app_id and is what getStickers filters on; the sticker's own
     * id comes from the JSON.
     */
    public void saveSticker(JSONObject d, int id){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int sid = 0;
        try {
            sid = d.getInt("sticker_id");
            values.put("sticker_id", sid);
            values.put("sticker_app_id", id);
            values.put("sticker_image_name", d.getString("sticker_image_name"));
            values.put("sticker_image_path", d.getString("sticker_image_path"));


        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Keyed on sticker_id only; a sticker id already stored under another pack is reassigned
        // to this pack.
        int row_effected = db.update("sticker_master", values, "sticker_id=?", new String[]{String.valueOf(sid)});

        if(row_effected == 0){
            db.insert("sticker_master", null, values);
        }

        db.close();
    }


    /**
     * folder comes from the caller and is stored as sticker_folder_path; every other column comes
     * from the JSON.
     */
    public void saveStickerPack(JSONObject d, String folder){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int sid = 0;
        try {
            sid = d.getInt("sticker_app_id");
            values.put("sticker_app_id", sid);
            values.put("sticker_app_name", d.getString("sticker_app_name"));
            values.put("sticker_package", d.getString("sticker_package"));
            values.put("sticker_wp_icon", d.getString("sticker_wp_icon"));
            values.put("sticker_app_icon", d.getString("sticker_app_icon"));
            values.put("sticker_folder_path", folder);
            values.put("is_trending", d.getBoolean("is_trending"));
            values.put("is_for_wp", d.getBoolean("is_for_wp"));
            values.put("is_enable", d.getBoolean("is_enable"));
            values.put("is_delete", d.getBoolean("is_delete"));
            values.put("is_free", d.getBoolean("is_free"));
            values.put("total_sticker", d.getInt("total_sticker"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // is_downloaded is not in values, so updating an existing pack leaves its downloaded flag
        // as it was. For pack 12: first save inserts it with 0, marking it downloaded sets 1, and
        // a later catalog save of pack 12 keeps that 1.
        int row_effected = db.update("sticker_packs_master", values, "sticker_app_id=?", new String[]{String.valueOf(sid)});

        if(row_effected == 0){
            // Added only on the insert path, so a new pack starts as not downloaded and stays out
            // of getDownloadedStickerPacks until marked.
            values.put("is_downloaded", false);
            db.insert("sticker_packs_master", null, values);
        }

        db.close();
    }


    /**
     * This only updates an existing pack row and never inserts one. packId must be a decimal
     * sticker_app_id such as "12".
     */
    public void markStickerPackDownloaded(String packId, boolean downloaded){

        // Unlike the save methods, this writes through update alone and ignores its row count, so
        // an id with no row is a silent no-op.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int sid = 0;
        try {
            // parseInt throws NumberFormatException for input such as "abc" or null; the catch
            // logs it and sid stays 0.
            sid = Integer.parseInt(packId);
            values.put("sticker_app_id", sid);
            values.put("is_downloaded", downloaded);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Also writes sticker_app_id, but with the same value it was matched on, so only
        // is_downloaded effectively changes.
        db.update("sticker_packs_master", values, "sticker_app_id=?", new String[]{String.valueOf(sid)});
        db.close();
    }

    // ------------------------ Getting data ------------------------ //


    public AdConfig getAdv(){
        // Returns null when no configuration row exists yet, so callers must handle null until
        // saveAdv has run once.
        AdConfig o = new AdConfig();

        // The writable database is used even for this read; the null check below guards the whole
        // read.
        SQLiteDatabase db = this.getWritableDatabase();
        if(db != null){
            String selectQuery = "SELECT  * FROM adv_master LIMIT 1 ;";
            Cursor c = db.rawQuery(selectQuery, null);

            // A missing cursor, a database closed underneath, or an empty table all give null, and
            // the cursor and database are closed first.
            if (c == null || !db.isOpen() || !c.moveToFirst()) {
                if(c != null){
                    c.close();
                }
                db.close();
                return null;
            }

            do {

                // SELECT * returns columns in declaration order, so column 0 is ads_id; parseInt
                // turns its text form back into an int.
                o.setId(Integer.parseInt(c.getString(0)));
                // Stored booleans are 1 or 0, so any positive value reads as true.
                o.setAdsEnabled((c.getInt(c.getColumnIndexOrThrow("active_admob")) > 0));
                o.setAdmobAppId(c.getString(c.getColumnIndexOrThrow("admob_app_id")));
                o.setBannerEnabled((c.getInt(c.getColumnIndexOrThrow("is_admob_banner")) > 0));
                o.setInterstitialEnabled((c.getInt(c.getColumnIndexOrThrow("is_admob_inter")) > 0));
                o.setAdmobMrect((c.getInt(c.getColumnIndexOrThrow("is_admob_mrect")) > 0));
                o.setAdmobRewarded((c.getInt(c.getColumnIndexOrThrow("is_admob_rewarded")) > 0));
                o.setTinyUrl(c.getString(c.getColumnIndexOrThrow("tiny_url")));
                o.setInterval(c.getInt(c.getColumnIndexOrThrow("auto_time")));
                o.setMaxFailCount(c.getInt(c.getColumnIndexOrThrow("failed_request")));
                o.setLastUpdate(c.getString(c.getColumnIndexOrThrow("my_update_time")));
                o.setNativeEnabled((c.getInt(c.getColumnIndexOrThrow("is_admob_native")) > 0));
                o.setOnlineFramesAvailable((c.getInt(c.getColumnIndexOrThrow("is_online_frames_available")) > 0));

            } while (c.moveToNext());

            c.close();
            db.close();
        }


        return o;
    }


    /**
     * At most four rows are returned, and with no ORDER BY they come in whatever order SQLite
     * yields. An empty table gives null, not an empty list.
     */
    public ArrayList<AppEntry>  getApps(){

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM app_master LIMIT 4;";
        Cursor c = db.rawQuery(selectQuery, null);
        ArrayList<AppEntry> list = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                AppEntry o = new AppEntry();
                // Reads by position, matching app_master's declaration order.
                o.setId(Integer.parseInt(c.getString(0)));
                o.setImage(c.getString(1));
                // The image column can be NULL, so it is trimmed only when present.
                if(o.getImage() != null) {
                    o.setImage(o.getImage().trim());
                }
                o.setUrl(c.getString(2));
                o.setName(c.getString(3));

                list.add(o);
            } while (c.moveToNext());
            c.close();
            db.close();
        }else{
            c.close();
            db.close();
            return null;
        }

        return list;
    }


    public ArrayList<AppCategory> getCategories(int categoryType, boolean trending){

        String selectQuery;
        // Despite the variable name this is the ORDER BY clause; NOCASE sorts names
        // case-insensitively, so "apple" and "Banana" come out in that order.
        String where = "order by applist_category_name COLLATE NOCASE ASC;";

        if(categoryType == 1){

            // The trending flag becomes a literal 1 or 0 in the SQL. For type 1 and trending true
            // the query is SELECT * FROM category_bg_master WHERE is_trending = 1 and is_enable =
            // 1 and is_delete = 0 order by applist_category_name COLLATE NOCASE ASC.
            selectQuery   = "SELECT  * FROM category_bg_master WHERE is_trending =  " + (trending?1:0) +
                    " and is_enable = 1 and is_delete = 0  " + where;

        }
        else{

            selectQuery   = "SELECT  * FROM category_frame_master WHERE is_trending =  " + (trending?1:0) +
                    " and is_enable = 1 and is_delete = 0  " + where;

        }

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<AppCategory> list = new ArrayList<>();
        if(db != null)
        {
            Cursor c =  db.rawQuery(selectQuery, null);

            // No matching category gives null rather than an empty list, after closing the cursor
            // and database.
            if (c == null || !c.moveToFirst())
            {
                if(c != null){
                    c.close();
                }
                db.close();
                return null;
            }

            do {
                AppCategory o = new AppCategory();
                // Column 0 is applist_category_id in both category tables.
                o.setId(Integer.parseInt(c.getString(0)));
                o.setName(c.getString(c.getColumnIndexOrThrow("applist_category_name")));
                o.setFileName(c.getString(c.getColumnIndexOrThrow("applist_category_icon")));
                o.setFallbackName(c.getString(c.getColumnIndexOrThrow("applist_category_banner")));
                o.setEncodedUrl(c.getString(c.getColumnIndexOrThrow("app_icon_url")));
                o.setTrending((c.getInt(c.getColumnIndexOrThrow("is_trending")) > 0));
                list.add(o);
            } while (c.moveToNext());


            c.close();
            db.close();
        }

        return list;
    }


    /**
     * type picks the table as in saveSubCategory, cid restricts rows to one parent category, and
     * only enabled, non-deleted rows with the requested trending flag are returned.
     */
    public ArrayList<SubCategory> getSubCategories(int type, int cid, boolean trending){

        String selectQuery;
        String where = "order by app_name COLLATE NOCASE ASC;";

        if(type == 1){

            // cid is concatenated as an int; for cid 3 and trending false the filter reads
            // applist_category_id = 3 and is_trending = 0.
            selectQuery   = "SELECT  * FROM sub_category_bg WHERE applist_category_id = " + cid + " and is_trending = " +
                    (trending?1:0) + " and is_enable = 1 and is_delete = 0  " + where;

        }
        else{

            selectQuery   = "SELECT  * FROM sub_category_frame WHERE applist_category_id = " + cid + " and is_trending = " +
                    (trending?1:0) + " and is_enable = 1 and is_delete = 0  " + where;

        }

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<SubCategory> list = new ArrayList<SubCategory>();
        if(db != null)
        {
            Cursor c =  db.rawQuery(selectQuery, null);

            // Returns null when the category has no matching sub-categories.
            if (c == null || !c.moveToFirst())
            {
                if(c != null){
                    c.close();
                }
                db.close();
                return null;
            }

            do {
                SubCategory o = new SubCategory();

                // Column 0 is multi_apps_id, the id that frames reference through their own
                // multi_apps_id.
                o.setId(Integer.parseInt(c.getString(0)));
                o.setTitle(c.getString(c.getColumnIndexOrThrow("app_name")));
                o.setName(c.getString(c.getColumnIndexOrThrow("app_package")));
                o.setImageName(c.getString(c.getColumnIndexOrThrow("app_icon")));
                o.setFallbackImage(c.getString(c.getColumnIndexOrThrow("app_banner")));
                o.setCategoryId(c.getInt(c.getColumnIndexOrThrow("applist_category_id")));
                o.setImageUrl(c.getString(c.getColumnIndexOrThrow("app_icon_url")));
                o.setTrending((c.getInt(c.getColumnIndexOrThrow("is_trending")) > 0));
                list.add(o);
            } while (c.moveToNext());

            c.close();
            db.close();
        }

        return list;
    }


    /**
     * type must match the frame_type given to saveFrame; an id of 0 means every frame of that type
     * regardless of sub-category.
     */
    public ArrayList<FrameEntry> getFrames(int type, int id){

        String selectQuery ;

        if(id == 0){
            // ORDER BY here uses the default binary collation, so unlike the category lists
            // uppercase names sort before lowercase ones.
            selectQuery   = "SELECT  * FROM frames_master WHERE frame_type = " + type + " order by frame_name;";
        }else{
            selectQuery  = "SELECT  * FROM frames_master WHERE frame_type = " + type + " AND multi_apps_id = " + id +" order by frame_name;";
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c =  db.rawQuery(selectQuery, null);
        ArrayList<FrameEntry> list = new ArrayList<FrameEntry>();

        // No matching frames gives null after closing the cursor and database.
        if (c.moveToFirst()) {
            do {
                FrameEntry o = new FrameEntry();

                // Reads by position: frame_id, multi_apps_id, frame_name, frame_path, frame_type,
                // in that order.
                o.setFrameId(Integer.parseInt(c.getString(0)));
                o.setSubCategoryId(Integer.parseInt(c.getString(1)));
                o.setFileName(c.getString(2));
                o.setUrl(c.getString(3));
                o.setType(Integer.parseInt(c.getString(4)));
                list.add(o);
            } while (c.moveToNext());

            c.close();
            db.close();
        }else{
            c.close();
            db.close();
            return null;
        }

        return list;
    }


    public ArrayList<Sticker> getStickers(int id){

        // Returns a pack's stickers sorted by image name with binary collation, or null when the
        // pack has none.
        String selectQuery = "SELECT  * FROM sticker_master WHERE sticker_app_id = " + id + " order by sticker_image_name;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c =  db.rawQuery(selectQuery, null);
        ArrayList<Sticker> list = new ArrayList<>();


        if (c.moveToFirst()) {
            do {
                Sticker o = new Sticker();
                // Column 0 is sticker_id and column 1 the owning pack's sticker_app_id.
                o.setId(Integer.parseInt(c.getString(0)));
                o.setStickerPackId(Integer.parseInt(c.getString(1)));
                o.setName(c.getString(2));
                o.setPath(c.getString(3));
                list.add(o);

            } while (c.moveToNext());

            c.close();
            db.close();
        }else{
            c.close();
            db.close();
            return null;
        }

        return list;
    }


    /**
     * The name is bound as a parameter, not concatenated. A null name becomes the literal text "null"
     * through String.valueOf. When several rows share a name, the last one read wins.
     */
    public PlacementEntry getPlacement(String placementName){
        PlacementEntry o = new PlacementEntry();

        // The ? placeholder receives the name through the argument array.
        String selectQuery = "SELECT  * FROM placement_master WHERE placement_name = ? ;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c =  db.rawQuery(selectQuery, new String[]{String.valueOf(placementName)});

        if (c.moveToFirst()) {
            do {
                // Column 0 is placement_name and column 1 placement_id.
                o.setName(c.getString(0));
                o.setPlacementId(c.getString(1));
            } while (c.moveToNext());
            c.close();
            db.close();
        }else{
            // An unknown name gives null rather than an empty entry.
            c.close();
            db.close();
            return null;
        }

        return o;
    }


    public ArrayList<StickerPack> getStickerPacks(boolean trending){

        // Lists only free, enabled, non-deleted packs whose trending flag matches, sorted
        // case-insensitively by name; null when none match.
        String selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_free = 1  and is_trending = " + (trending?1:0) + " and is_enable = 1 and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<StickerPack> list = new ArrayList<StickerPack>();
        if(db != null)
        {

            Cursor c =  db.rawQuery(selectQuery, null);

            if (c == null || !c.moveToFirst())
            {
                if(c != null){
                    c.close();
                }
                db.close();
                return null;
            }

            do {
                StickerPack o = new StickerPack();

                // Column 0 is sticker_app_id; the other fields are looked up by column name, so
                // their position doesn't matter.
                o.setId(Integer.parseInt(c.getString(0)));
                o.setName(c.getString(c.getColumnIndexOrThrow("sticker_app_name")));
                o.setPackage(c.getString(c.getColumnIndexOrThrow("sticker_package")));
                o.setWpIcon(c.getString(c.getColumnIndexOrThrow("sticker_wp_icon")));
                o.setFolderName(c.getString(c.getColumnIndexOrThrow("sticker_app_icon")));
                o.setCoverUrl(c.getString(c.getColumnIndexOrThrow("sticker_folder_path")));
                o.setBanner(c.getString(c.getColumnIndexOrThrow("sticker_app_banner")));
                o.setTrending((c.getInt(c.getColumnIndexOrThrow("is_trending")) > 0));
                o.setForWp((c.getInt(c.getColumnIndexOrThrow("is_for_wp")) > 0));
                o.setFree((c.getInt(c.getColumnIndexOrThrow("is_free")) > 0));
                // Reflects the flag last set by markStickerPackDownloaded, or 0 for a pack that
                // was inserted and never marked.
                o.setDownloaded((c.getInt(c.getColumnIndexOrThrow("is_downloaded")) > 0));
                o.setTotalStickers(c.getInt(c.getColumnIndexOrThrow("total_sticker")));

                list.add(o);
            } while (c.moveToNext());
            c.close();
            db.close();
        }

        return list;
    }


    public ArrayList<StickerPack> getDownloadedStickerPacks(){

        // Unlike getStickerPacks this ignores is_free and is_trending, so any enabled, non-deleted
        // pack marked downloaded is listed.
        String selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_downloaded = 1 and is_enable = 1 and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<StickerPack> list = new ArrayList<StickerPack>();
        if(db != null)
        {

            Cursor c =  db.rawQuery(selectQuery, null);

            // Returns null when no pack has been marked downloaded yet.
            if (c == null || !c.moveToFirst())
            {
                if(c != null){
                    c.close();
                }
                db.close();
                return null;
            }

            do {
                StickerPack o = new StickerPack();

                o.setId(Integer.parseInt(c.getString(0)));
                o.setName(c.getString(c.getColumnIndexOrThrow("sticker_app_name")));
                o.setPackage(c.getString(c.getColumnIndexOrThrow("sticker_package")));
                o.setWpIcon(c.getString(c.getColumnIndexOrThrow("sticker_wp_icon")));
                o.setFolderName(c.getString(c.getColumnIndexOrThrow("sticker_app_icon")));
                o.setCoverUrl(c.getString(c.getColumnIndexOrThrow("sticker_folder_path")));
                o.setBanner(c.getString(c.getColumnIndexOrThrow("sticker_app_banner")));
                o.setTrending((c.getInt(c.getColumnIndexOrThrow("is_trending")) > 0));
                o.setForWp((c.getInt(c.getColumnIndexOrThrow("is_for_wp")) > 0));
                o.setFree((c.getInt(c.getColumnIndexOrThrow("is_free")) > 0));
                o.setDownloaded((c.getInt(c.getColumnIndexOrThrow("is_downloaded")) > 0));
                o.setTotalStickers(c.getInt(c.getColumnIndexOrThrow("total_sticker")));

                list.add(o);
            } while (c.moveToNext());
            c.close();
            db.close();
        }

        return list;
    }


}
