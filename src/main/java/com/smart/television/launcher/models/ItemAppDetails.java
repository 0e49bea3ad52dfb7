/*
 * Holds one app's record: id, name, package and activity, plus flag fields for banner, favorite,
 * game, install, locked and system status. The flags are kept as strings rather than booleans, so
 * callers compare their text. Every field starts null, or zero for the id, until a setter fills
 * it.
 */
package com.smart.television.launcher.models;

public class ItemAppDetails
{
    private String app_activity;
    /**
     * Being a primitive, this defaults to 0 when unset.
     */
    private int app_id;

    private String app_name;
    private String app_package;
    /**
     * Each is_app_* field is a string, and its getter returns that string, not a boolean, despite
     * the is prefix.
     */
    private String is_app_banner;
    private String is_app_favorite;
    private String is_app_game;
    private String is_app_install;
    private String is_app_locked;
    private String is_app_system;

    public ItemAppDetails()
    {
        // Empty Constructor
    }

    public String getAppActivity()
    {
        return app_activity;
    }

    public int getAppId()
    {
        return app_id;
    }

    public String getAppName()
    {
        return app_name;
    }

    public String getAppPackage()
    {
        return app_package;
    }

    /**
     * Returns the banner flag text exactly as stored, or null if it was never set.
     */
    public String isBannerDrawable()
    {
        return is_app_banner;
    }

    public String isFavoriteApp()
    {
        return is_app_favorite;
    }

    public String isGameApp()
    {
        return is_app_game;
    }

    public String isInstallApp()
    {
        return is_app_install;
    }

    public String isLockedApp()
    {
        return is_app_locked;
    }

    public String isSystemApp()
    {
        return is_app_system;
    }

    public void setAppActivity(String app_activity)
    {
        this.app_activity = app_activity;
    }

    public void setAppId(int app_id)
    {
        this.app_id = app_id;
    }

    public void setAppName(String app_name)
    {
        this.app_name = app_name;
    }

    public void setAppPackage(String app_package)
    {
        this.app_package = app_package;
    }

    public void setBannerDrawable(String is_app_banner)
    {
        this.is_app_banner = is_app_banner;
    }

    /**
     * Stores whatever text is passed, since the class places no limit on the flag values.
     */
    public void setFavoriteApp(String is_app_favorite)
    {
        this.is_app_favorite = is_app_favorite;
    }

    public void setGameApp(String is_app_game)
    {
        this.is_app_game = is_app_game;
    }

    public void setInstallApp(String is_app_install)
    {
        this.is_app_install = is_app_install;
    }

    public void setLockedApp(String is_app_locked)
    {
        this.is_app_locked = is_app_locked;
    }

    public void setSystemApp(String is_app_system)
    {
        this.is_app_system = is_app_system;
    }
}
