/*
 * Groups a list of ItemAppDetails under a header title and a code, with plain getters and setters.
 */
package com.smart.television.launcher.models;

import java.util.ArrayList;

public class ItemHeader
{
    private ArrayList<ItemAppDetails> headerApps;
    private String headerCode;
    private String headerTitle;

    /**
     * Leaves the title, code and app list null.
     */
    public ItemHeader()
    {
        // Empty Constructor
    }

    public ItemHeader(String headerTitle, String headerCode, ArrayList<ItemAppDetails> headerApps)
    {
        this.headerTitle = headerTitle;
        this.headerCode = headerCode;
        // Stores the given list itself, not a copy, so later changes to the caller's list show
        // through this header.
        this.headerApps = headerApps;
    }

    public ArrayList<ItemAppDetails> getHeaderApps()
    {
        return headerApps;
    }

    public String getHeaderCode()
    {
        return headerCode;
    }

    public String getHeaderTitle()
    {
        return headerTitle;
    }

    /**
     * Replaces the list reference. A null argument is stored as given.
     */
    public void setHeaderApps(ArrayList<ItemAppDetails> headerApps)
    {
        this.headerApps = headerApps;
    }

    public void setHeaderCode(String headerCode)
    {
        this.headerCode = headerCode;
    }

    public void setHeaderTitle(String headerTitle)
    {
        this.headerTitle = headerTitle;
    }
}
