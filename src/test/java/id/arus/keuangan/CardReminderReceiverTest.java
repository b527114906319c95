package id.arus.keuangan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardReminderReceiverTest {
  Application app = RuntimeEnvironment.getApplication();
  AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
  NotificationManager notifications = app.getSystemService(NotificationManager.class);
  long future = System.currentTimeMillis() + 3_600_000L;

  List<ScheduledAlarm> alarms() {
    return new ArrayList<>(shadowOf(alarmManager).getScheduledAlarms());
  }

  void replace(String events) throws Exception {
    CardReminderReceiver.replace(app, new JSONArray(events));
  }

  void fireAll() throws Exception {
    for (ScheduledAlarm alarm : alarms()) alarm.operation.send();
    ShadowLooper.idleMainLooper();
  }

  @Test public void schedulesEachEventAndCancelsDroppedOnes() throws Exception {
    replace("[{\"id\":\"a\",\"at\":" + future + "},{\"id\":\"b\"},\"x\"]");
    List<ScheduledAlarm> set = alarms();
    assertEquals(2, set.size());
    assertEquals(future, set.get(1).getTriggerAtMs());
    assertTrue(Math.abs(set.get(0).getTriggerAtMs() - System.currentTimeMillis() - 3000) < 1000);
    replace("[{\"id\":\"b\"}]");
    assertEquals(1, alarms().size());
    assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getData().toString().endsWith("/b"));
  }

  @Test public void remindsOnceAndOpensMainActivity() throws Exception {
    app.sendBroadcast(new Intent(app, CardReminderReceiver.class));
    replace("[{\"id\":\"a\",\"title\":\"Kartu\",\"body\":\"Bayar\",\"at\":0}]");
    fireAll();
    assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    fireAll();
    Notification shown = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Kartu", shadowOf(shown).getContentTitle());
    assertEquals("Bayar", shadowOf(shown).getContentText());
    assertEquals(R.drawable.ic_arus, shown.getSmallIcon().getResId());
    shown.contentIntent.send();
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    notifications.cancelAll();
    fireAll();
    assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    replace("[{\"id\":\"a\",\"at\":0}]");
    assertEquals(0, alarms().size());
  }

  @Test public void rebootAndUpdateRescheduleUnsentEvents() throws Exception {
    for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
      app.getSharedPreferences("card-reminders", 0).edit()
          .putString("events", "[{\"id\":\"a\"},{\"id\":\"b\",\"at\":" + future + "}]").putBoolean("sent:a", true).commit();
      for (ScheduledAlarm alarm : alarms()) alarmManager.cancel(alarm.operation);
      app.sendBroadcast(new Intent(action));
      ShadowLooper.idleMainLooper();
      assertEquals(future, alarms().get(0).getTriggerAtMs());
      assertEquals(1, alarms().size());
    }
  }

  @Test public void unreadableStoredListStillSavesTheNewOne() throws Exception {
    app.getSharedPreferences("card-reminders", 0).edit().putString("events", "{broken").commit();
    replace("[{\"id\":\"a\"}]");
    assertEquals(1, alarms().size());
    assertEquals("[{\"id\":\"a\"}]", app.getSharedPreferences("card-reminders", 0).getString("events", ""));
  }
}
