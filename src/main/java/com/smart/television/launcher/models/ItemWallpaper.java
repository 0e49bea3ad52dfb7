/*
 * Holds a wallpaper's link and uid as strings. The accessors use shorter names than the fields,
 * such as getLink for wall_paper_link.
 */
package com.smart.television.launcher.models;

public class ItemWallpaper
{
    private String wall_paper_link;
    private String wall_paper_uid;

    public ItemWallpaper()
    {
        // Empty Constructor
    }

    public String getLink()
    {
        return wall_paper_link;
    }

    public String getUid()
    {
        return wall_paper_uid;
    }

    public void setLink(String wall_paper_link)
    {
        this.wall_paper_link = wall_paper_link;
    }

    public void setUid(String wall_paper_uid)
    {
        this.wall_paper_uid = wall_paper_uid;
    }
}
