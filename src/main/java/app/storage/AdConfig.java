/*
 * Plain holder for the ad switches and limits the server sends. Each field has a getter and a
 * setter, with no checks, parsing or defaults beyond Java's own, so until a setter runs the flags
 * are false, the counts 0 and the strings null. The ad tests build a fresh one before each test
 * and set only the switches they need.
 */
package app.storage;

/**
 * The server's ad settings, one row of adv_master.
 */
public class AdConfig {
    private int id;
    /**
     * This is the master switch: AdsTest turns it off and expects the banner slot to get no child
     * and stay gone, even when a placement is saved.
     */
    private boolean adsEnabled;
    private String admobAppId;
    /**
     * AdsTest turns this on alongside adsEnabled before it expects any banner.
     */
    private boolean bannerEnabled;
    private boolean interstitialEnabled;
    private boolean admobMrect;
    private boolean admobRewarded;
    private String tinyUrl;
    private int interval;
    /**
     * This is the number of failed banners that ends the retries in a slot. With 2, AdsTest sees
     * the adaptive banner and then two standard ones, and two network errors in a row stop the
     * slot.
     */
    private int maxFailCount;
    /**
     * It is kept as the raw string, and nothing here parses it as a time.
     */
    private String lastUpdate;
    private boolean nativeEnabled;
    private boolean onlineFramesAvailable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public void setInterstitialEnabled(boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
    }

    public boolean isAdmobMrect() {
        return admobMrect;
    }

    public void setAdmobMrect(boolean admobMrect) {
        this.admobMrect = admobMrect;
    }

    public boolean isAdmobRewarded() {
        return admobRewarded;
    }

    public void setAdmobRewarded(boolean admobRewarded) {
        this.admobRewarded = admobRewarded;
    }

    public String getTinyUrl() {
        return tinyUrl;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getMaxFailCount() {
        return maxFailCount;
    }

    public void setMaxFailCount(int maxFailCount) {
        this.maxFailCount = maxFailCount;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public void setNativeEnabled(boolean nativeEnabled) {
        this.nativeEnabled = nativeEnabled;
    }

    public boolean isOnlineFramesAvailable() {
        return onlineFramesAvailable;
    }

    public void setOnlineFramesAvailable(boolean onlineFramesAvailable) {
        this.onlineFramesAvailable = onlineFramesAvailable;
    }
}
