/*
 * Callback that signals when more items should be loaded.
 */
package com.smart.television.launcher.listeners;

public interface LoadListener
{
    void onLoadMore();
}
