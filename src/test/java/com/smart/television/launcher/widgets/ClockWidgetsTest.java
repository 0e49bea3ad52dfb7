/*
 * Robolectric tests for the launcher's two clock widgets, run against a widget host that sends a
 * provider-wide update to each widget id the host holds. The digital test registers an activity
 * that shows alarms and checks three things: the date text, the click, and the daily alarm set
 * when the widget is enabled. It then replays that alarm's intent and expects the date to be
 * written again. The analog test waits for a background timer to write the date. It then checks
 * that repeated updates leave one timer thread and that disabling stops it.
 */
package com.smart.television.launcher.widgets;

import static com.smart.television.launcher.TestHost.context;
import static com.smart.television.launcher.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.smart.television.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Registering WidgetHost makes provider-level updateAppWidget calls reach the views that
 * getViewFor returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClockWidgetsTest.WidgetHost.class)
public class ClockWidgetsTest {
    /** A widget host that, as Android's does, also updates all the widgets of a provider at once. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the update to every widget id the shadow holds for this provider, through the
            // id-array form of the call.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context());

    @Test
    public void digitalWidgetShowsTheDateOpensAlarmsAndRefreshesDaily() {
        // A clock activity that answers ACTION_SHOW_ALARMS with CATEGORY_DEFAULT is registered, so
        // the implicit intent from the click can resolve to an activity.
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter alarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        alarms.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(clock, alarms);

        // createWidget creates the provider, inflates the layout and runs the provider's first
        // update for the new id.
        int id = shadowOf(widgets).createWidget(DigitalClockWidget.class, R.layout.digital_clock_layout);
        View view = shadowOf(widgets).getViewFor(id);
        // The expected text is the FULL-style date for now, in the default locale.
        String today = DateFormat.getDateInstance(DateFormat.FULL).format(new Date());
        assertEquals(today, ((TextView) view.findViewById(R.id.tv_date)).getText().toString());
        // The click fires the intent the provider set on the root layout. Robolectric records the
        // started activity instead of launching it.
        view.findViewById(R.id.layout_widget).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf((Application) context()).getNextStartedActivity().getAction());

        DigitalClockWidget provider = (DigitalClockWidget) shadowOf(widgets).getAppWidgetProviderFor(id);
        // AppWidgetProvider.onReceive routes the ENABLED action to onEnabled, which must schedule
        // the daily refresh.
        provider.onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // The alarm must start at local midnight at the start of today, which is already past, and
        // repeat every INTERVAL_DAY after that.
        assertEquals(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), daily.getTriggerAtMs());
        ((TextView) view.findViewById(R.id.tv_date)).setText("");
        // The date was cleared just above, so this assertion passes only if replaying the alarm's
        // saved intent makes the provider write the date again.
        provider.onReceive(context(), shadowOf(daily.operation).getSavedIntent());
        // The view is looked up again because an update replaces the views held for the id.
        assertEquals(today, ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void analogWidgetWritesTheDateEveryMinute() {
        int id = shadowOf(widgets).createWidget(AnalogClockWidget.class, R.layout.analog_clock_layout);
        // Unlike the digital widget, the expected text uses a fixed pattern: short day name,
        // two-digit day, short month name and four-digit year.
        String today = new SimpleDateFormat("EEE, dd MMM yyyy").format(new Date());
        // waitUntil polls because the text is written later by a timer, not during createWidget.
        waitUntil(() -> today.equals(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.myText)).getText().toString()));

        // Later updates replace the minute timer, and removing the last widget stops it.
        AnalogClockWidget provider = (AnalogClockWidget) shadowOf(widgets).getAppWidgetProviderFor(id);
        // AppWidgetProvider.onReceive routes an update intent that carries the id array to
        // onUpdate.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        provider.onReceive(context(), update);
        // The update is sent twice, so a provider that started a new timer without cancelling the
        // old one would leave two threads and fail the next check.
        provider.onReceive(context(), update);
        waitUntil(() -> timers() == 1);
        // DISABLED routes to onDisabled, which must cancel the timer so its thread ends.
        provider.onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        waitUntil(() -> timers() == 0);
    }

    private static long timers() {
        // Counts live threads whose names start with "Timer-", the default name of a
        // java.util.Timer thread. It counts every such thread in the JVM, not only the widget's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
