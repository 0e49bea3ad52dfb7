package com.smart.television.launcher.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * DefaultSettings bound to the launcher's own preferences file. Each screen takes one with
 * getSettings(), calls load() before reading and save() after changing a value.
 */
public class AppSettings extends DefaultSettings {
    private static final String PREFS_NAME = "launcher_settings";
    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppSettings getSettings(Context context) {
        return new AppSettings(context);
    }

    public void load() {
        load(prefs);
    }

    public void save() {
        save(prefs);
    }
}
