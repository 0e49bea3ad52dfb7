/*
 * Shows the current date as text in an app widget and refreshes it once a minute from a
 * java.util.Timer held in a static field. onUpdate cancels any running Timer and starts a new
 * ClockUpdateTask; onDisabled cancels it and clears the field. Each task run reads the clock,
 * formats the date and pushes it to every instance of this provider at once.
 */
package com.smart.television.launcher.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.smart.television.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AnalogClockWidget extends AppWidgetProvider {
    int year;
    int weekOfYear;
    int dayOfMonth;
    int hourOfDay;
    int minute;
    String dateText;
    /** The one minute timer. The system makes a new provider object for each broadcast. */
    private static Timer timer;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Setting the field to null records that no Timer is running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Cancelling the old Timer stops its task, so repeated onUpdate calls do not stack several
        // minute loops.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Every onUpdate call replaces the Timer with one that first runs after 1 ms, then every
        // 60000 ms (one minute). onDisabled stops it when the last widget goes.
        timer.scheduleAtFixedRate(new ClockUpdateTask(context, appWidgetManager), 1, 60000);
    }

    /**
     * Inner class: run writes the fields of the provider object that created it, on the Timer's
     * background thread.
     */
    class ClockUpdateTask extends TimerTask {
        RemoteViews views;
        AppWidgetManager widgetManager;
        ComponentName widgetName;

        public ClockUpdateTask(Context context, AppWidgetManager appWidgetManager) {
            widgetManager = appWidgetManager;
            // One RemoteViews is built here and reused by every run; only the date text is changed
            // on it.
            views = new RemoteViews(context.getPackageName(), R.layout.analog_clock_layout);
            // Targeting the provider's ComponentName updates all its instances, so no widget ids
            // are needed.
            widgetName = new ComponentName(context, AnalogClockWidget.class);
        }

        @Override
        public void run() {
            try {
                long dateTime = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateTime);
                year = calendar.get(Calendar.YEAR);
                weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                Date date = calendar.getTime();
                // Formats as abbreviated weekday, two-digit day, abbreviated month and four-digit
                // year, in the default locale.
                dateText = new SimpleDateFormat("EEE, dd MMM yyyy").format(date);
                views.setTextViewText(R.id.myText, dateText);
                widgetManager.updateAppWidget(widgetName, views);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
