/*
 * Holds the launcher's settings in memory and copies them to and from SharedPreferences under
 * fixed string keys. load fills every field from the preferences and supplies a default for each
 * missing key. Setters and getters touch only the in-memory fields, so a change is not stored
 * until one of the save methods runs. Before load is called, the fields hold Java defaults (0,
 * false, null) rather than the defaults that load supplies.
 */
package com.smart.television.launcher.toolbox;

import android.content.SharedPreferences;

public class DefaultSettings {
    /**
     * save and load must use the same key for each value; renaming a key leaves the old stored
     * value unread, and load then falls back to its default.
     */
    private static final String ADMOB_ADS_KEY = "admob_ads_key";
    private static final String CARD_NUMBER_KEY = "card_number_key";
    private static final String DATE_TIME_KEY = "date_time_key";
    private static final String LOCKER_HINT_KEY = "locker_hint_key";
    private static final String LOCKER_PASS_KEY = "locker_pass_key";
    private static final String RECOVERY_MAIL_KEY = "recovery_mail_key";
    private static final String REFRESH_APPS_KEY = "refresh_apps_key";
    private static final String USAGE_ACCESS_KEY = "usage_access_key";
    private static final String WALLPAPER_PATH_KEY = "wallpaper_path_key";
    private static final String WALLPAPER_TYPE_KEY = "wallpaper_type_key";
    private static final String WIDGET_LIST_KEY = "widget_list_key";
    private static final String WIDGET_TYPE_KEY = "widget_type_key";
    /**
     * Read back as 5 when the preference is absent; no range is enforced on read or write.
     */
    private int cardNumberValue;
    private boolean admobAdsValue;
    private String date_time_value;
    private String locker_hint_value;
    private String locker_pass_value;
    private String recovery_mail_value;
    private boolean refreshAppsValue;
    private boolean usageAccessValue;
    private boolean wallTypeValue;
    private String wall_paper_value;
    private boolean widgetListValue;
    private String widget_type_value;

    /**
     * Writes every field into the given editor but neither commits nor applies it, so the caller
     * must finish the edit. Passing a null string to putString removes that key, so a null widget
     * type saved here is read back by load as "DIGITAL".
     */
    public void save(SharedPreferences.Editor prefsEditor) {
        prefsEditor.putString(DATE_TIME_KEY, this.date_time_value);
        prefsEditor.putString(WIDGET_TYPE_KEY, this.widget_type_value);
        prefsEditor.putString(WALLPAPER_PATH_KEY, this.wall_paper_value);
        prefsEditor.putString(LOCKER_PASS_KEY, this.locker_pass_value);
        prefsEditor.putString(LOCKER_HINT_KEY, this.locker_hint_value);
        prefsEditor.putString(RECOVERY_MAIL_KEY, this.recovery_mail_value);
        prefsEditor.putBoolean(ADMOB_ADS_KEY, this.admobAdsValue);
        prefsEditor.putBoolean(WIDGET_LIST_KEY, this.widgetListValue);
        prefsEditor.putBoolean(USAGE_ACCESS_KEY, this.usageAccessValue);
        prefsEditor.putBoolean(WALLPAPER_TYPE_KEY, this.wallTypeValue);
        prefsEditor.putBoolean(REFRESH_APPS_KEY, this.refreshAppsValue);
        prefsEditor.putInt(CARD_NUMBER_KEY, this.cardNumberValue);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so a
     * later load in the same process sees the new values.
     */
    public void save(SharedPreferences prefs) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        save(prefsEditor);
        prefsEditor.apply();
    }

    public int getCardCounts() {
        return this.cardNumberValue;
    }

    public String getDateTime() {
        return this.date_time_value;
    }

    public String getLockerHint() {
        return this.locker_hint_value;
    }

    public String getLockerPass() {
        return this.locker_pass_value;
    }

    public String getRecoveryMail() {
        return this.recovery_mail_value;
    }

    public String getWallpaperPath() {
        return this.wall_paper_value;
    }

    public String getWidgetType() {
        return this.widget_type_value;
    }

    public boolean isAdmobAds() {
        return this.admobAdsValue;
    }

    /**
     * Returns the flag stored under the wallpaper type key; load defaults it to false.
     */
    public boolean isGalleryImage() {
        return this.wallTypeValue;
    }

    public boolean isRefreshApps() {
        return this.refreshAppsValue;
    }

    public boolean isUsageAccess() {
        return this.usageAccessValue;
    }

    public boolean isWidgetList() {
        return this.widgetListValue;
    }

    /**
     * Missing keys get these defaults: widget type "DIGITAL", date/time "FULL", ads and widget
     * list true, usage access, gallery wallpaper and refresh apps false, card count 5, and null
     * for the wallpaper path, locker password, hint and recovery mail.
     */
    public void load(SharedPreferences prefs) {
        this.widget_type_value = prefs.getString(WIDGET_TYPE_KEY, "DIGITAL");
        this.date_time_value = prefs.getString(DATE_TIME_KEY, "FULL");
        this.wall_paper_value = prefs.getString(WALLPAPER_PATH_KEY, null);
        this.locker_pass_value = prefs.getString(LOCKER_PASS_KEY, null);
        this.locker_hint_value = prefs.getString(LOCKER_HINT_KEY, null);
        this.recovery_mail_value = prefs.getString(RECOVERY_MAIL_KEY, null);
        this.admobAdsValue = prefs.getBoolean(ADMOB_ADS_KEY, true);
        this.widgetListValue = prefs.getBoolean(WIDGET_LIST_KEY, true);
        this.usageAccessValue = prefs.getBoolean(USAGE_ACCESS_KEY, false);
        this.wallTypeValue = prefs.getBoolean(WALLPAPER_TYPE_KEY, false);
        this.refreshAppsValue = prefs.getBoolean(REFRESH_APPS_KEY, false);
        this.cardNumberValue = prefs.getInt(CARD_NUMBER_KEY, 5);
    }

    /**
     * Performs the same steps as save(SharedPreferences): it builds an editor, copies every field
     * and applies asynchronously.
     */
    public void saveDeferred(SharedPreferences prefs) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        save(prefsEditor);
        prefsEditor.apply();
    }

    public void setAdmobAds(boolean admobAdsValue) {
        this.admobAdsValue = admobAdsValue;
    }

    /**
     * Any int is accepted, including zero or negative values, and is saved as given.
     */
    public void setCardCounts(int cardNumberValue) {
        this.cardNumberValue = cardNumberValue;
    }

    public void setDateTime(String dateTime) {
        this.date_time_value = dateTime;
    }

    public void setGalleryImage(boolean wallTypeValue) {
        this.wallTypeValue = wallTypeValue;
    }

    public void setLockerHint(String lockerHint) {
        this.locker_hint_value = lockerHint;
    }

    public void setLockerPass(String lockerPass) {
        this.locker_pass_value = lockerPass;
    }

    public void setRecoveryMail(String recoveryMail) {
        this.recovery_mail_value = recoveryMail;
    }

    public void setRefreshApps(boolean refreshApps) {
        this.refreshAppsValue = refreshApps;
    }

    public void setUsageAccess(boolean usageAccess) {
        this.usageAccessValue = usageAccess;
    }

    public void setWallpaperPath(String wallpaperPath) {
        this.wall_paper_value = wallpaperPath;
    }

    public void setWidgetList(boolean widgetListValue) {
        this.widgetListValue = widgetListValue;
    }

    public void setWidgetType(String widgetType) {
        this.widget_type_value = widgetType;
    }
}
