/*
 * Callback for tap and long-press events that carries the item position.
 */
package com.smart.television.launcher.listeners;

import android.view.View;

public interface ClickListener
{
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
