/*
 * Tests the game's local alarms, kept in the "AlaramPref" shared preferences under their type as
 * key, valued "time$title$text$" with an absolute time in milliseconds. Adding stores an entry;
 * enabling schedules future entries with AlarmManager and deletes past ones; release, disable and
 * clear remove schedules, entries or both. A fired alarm posts a notification and drops its entry,
 * and boot-completed schedules what remains. Each scheduled alarm's type is read back from the
 * TAG_TYPE extra of its PendingIntent.
 */
package com.zalvovan.dstrikergb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalGameAlaramTest {
    private Application app;
    private SharedPreferences alarms;
    private ShadowAlarmManager alarmManager;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSharedPreferences("AlaramPref", 0);
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Integer> scheduledTypes() {
        List<Integer> types = new ArrayList<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms())
            types.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(LocalGameAlaram.TAG_TYPE, -1));
        return types;
    }

    @Test
    public void startPrunesPastAlarms() {
        // One entry already past and one a minute ahead.
        alarms.edit().putString("1", (System.currentTimeMillis() - 1000) + "$Guild$Raid over$")
                .putString("2", (System.currentTimeMillis() + 60000) + "$Farm$Crops ready$").commit();

        // Only launching the activity must prune the past entry.
        Robolectric.buildActivity(DStrikerMainActivity.class).setup();

        assertFalse(alarms.contains("1"));
        assertTrue(alarms.contains("2"));
    }

    @Test
    public void gameAlarmsAreStoredScheduledReleasedAndCleared() {
        Robolectric.buildActivity(DStrikerMainActivity.class).setup();
        DStrikerMainActivity.AddGameLocalAlarm("Farm", "Crops ready", 60000, 1);
        DStrikerMainActivity.AddGameLocalAlarm("Arena", "New season", 120500, 2);
        // A negative offset puts this alarm in the past.
        DStrikerMainActivity.AddGameLocalAlarm("Guild", "Raid over", -60000, 3);
        assertTrue(alarms.getString("1", "").endsWith("$Farm$Crops ready$"));

        DStrikerMainActivity.EnableGameLocalAlarm();
        assertEquals(2, scheduledTypes().size());
        assertTrue(scheduledTypes().containsAll(java.util.Arrays.asList(1, 2)));
        // The past alarm is dropped when alarms are enabled, not when added.
        assertFalse("a past alarm is dropped", alarms.contains("3"));

        DStrikerMainActivity.ReleaseGameLocalAlarm(1);
        assertEquals(java.util.Arrays.asList(2), scheduledTypes());
        assertFalse(alarms.contains("1"));

        DStrikerMainActivity.DisableGameLocalAlarm();
        assertTrue(scheduledTypes().isEmpty());
        // Disabling cancels the schedules but keeps entries for re-enabling or boot.
        assertTrue(alarms.contains("2"));

        DStrikerMainActivity.ClearAllLocalAlaram();
        assertTrue(alarms.getAll().isEmpty());
    }

    @Test
    public void firedAlarmShowsItsNotificationAndBootSchedulesTheRest() {
        Robolectric.buildActivity(DStrikerMainActivity.class).setup();
        DStrikerMainActivity.AddGameLocalAlarm("Farm", "Crops ready", 60000, 1);
        DStrikerMainActivity.AddGameLocalAlarm("Arena", "New season", 120000, 2);
        DStrikerMainActivity.EnableGameLocalAlarm();

        alarmManager.fireAlarm(alarmManager.getScheduledAlarms().get(0));
        // Idling runs the receiver the alarm broadcast reaches.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1, the fired alarm's type.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals(R.drawable.push_icon, shown.icon);
        assertEquals("Farm", shadowOf(shown).getContentTitle().toString());
        assertEquals("Crops ready", shadowOf(shown).getContentText().toString());
        assertFalse(alarms.contains("1"));

        DStrikerMainActivity.DisableGameLocalAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // After disabling, boot alone puts back the one remaining entry, type 2.
        assertEquals(java.util.Arrays.asList(2), scheduledTypes());
    }

    @Test
    public void intentWithoutTypeShowsNothing() {
        // An intent without TAG_TYPE must post no notification.
        new LocalGameAlaramReceiver().onReceive(app, new Intent(app, LocalGameAlaramReceiver.class).putExtra(LocalGameAlaram.TAG_FROM, "Farm"));

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
