/*
 * Callback with no arguments, called to request a refresh.
 */
package com.smart.television.launcher.listeners;

public interface RefreshListener
{
    void onRefresh();
}
