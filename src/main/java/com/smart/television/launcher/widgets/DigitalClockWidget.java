/*
 * Shows today's date in full style on each instance of an app widget and makes a tap open the
 * alarms screen when some app can show it. onEnabled sets a repeating alarm that broadcasts a
 * custom action back to this provider; onReceive turns that broadcast into an onUpdate over all
 * instances, and onDisabled rebuilds the same PendingIntent to cancel the alarm. The alarm matches
 * across these calls only because each builds the same component, action and request code 0.
 */
package com.smart.television.launcher.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import com.smart.television.launcher.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DigitalClockWidget extends AppWidgetProvider {
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Tags the alarm's broadcast so onReceive can tell it apart from the system's widget
     * broadcasts.
     */
    private String alarmAction = "WidgetDateAlarm";

    private void updateWidget(
            Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Date today = new Date();
        // FULL style in the default locale; in English locales the text spells out weekday, month,
        // day and year.
        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
        String todayString = df.format(today);

        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.digital_clock_layout);
        remoteViews.setTextViewText(R.id.tv_date, todayString);

        Intent alarms = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // The click is attached only when at least one activity resolves the intent; otherwise
        // tapping the widget does nothing.
        if (context.getPackageManager()
                .queryIntentActivities(alarms, PackageManager.MATCH_DEFAULT_ONLY)
                .size()
                > 0) {
            remoteViews.setOnClickPendingIntent(
                    R.id.layout_widget,
                    PendingIntent.getActivity(context, 0, alarms, 0));
        }

        // Each call builds a fresh RemoteViews and replaces everything shown on that widget id.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onDisabled(Context context) {
        // The system calls this on a new object, so the alarm is looked up again to cancel it.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, DigitalClockWidget.class).setAction(alarmAction), 0);
        // AlarmManager.cancel removes alarms whose PendingIntent matches this one, which holds
        // because onEnabled built an equal intent.
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // schedule a daily alarm that refreshes the shown date
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DigitalClockWidget.class);
        intent.setAction(alarmAction);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The time is reset to midnight. Enabled at 14:37, the first trigger is 00:00 today. That
        // time has already passed, so the alarm fires at once and then daily at midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // RTC does not wake the device, so an alarm due while it sleeps is delivered at the next
        // wake-up; INTERVAL_DAY repeats it every 24 hours.
        alarmManager.setRepeating(
                AlarmManager.RTC,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetIds =
                mgr.getAppWidgetIds(
                        new ComponentName(
                                context.getApplicationContext(), DigitalClockWidget.class));
        // Only the custom action is handled here, and only while at least one instance exists;
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate, onEnabled
        // and onDisabled.
        if (intent.getAction().equals(alarmAction) && appWidgetIds.length > 0) {
            // Called directly because super.onReceive does not map the custom action to onUpdate.
            this.onUpdate(context, mgr, appWidgetIds);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(
            Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty id array updates nothing.
        int appWidgetIdsLength = appWidgetIds.length;
        for (int number = 0; number < appWidgetIdsLength; ++number) {
            int appWidgetId = appWidgetIds[number];
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
