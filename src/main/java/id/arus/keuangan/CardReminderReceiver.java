/*
 * Schedules one wake-up alarm per card-payment reminder event, keeps the event list in shared
 * preferences, and shows each event as a notification at most once. replace cancels the alarms for
 * the stored list, stores the new list and schedules it. schedule skips events already marked
 * sent. onReceive either reschedules the stored list after boot or app update, or posts the
 * event's notification and marks its id sent so later scheduling skips it.
 */
package id.arus.keuangan;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardReminderReceiver extends BroadcastReceiver {
  private static final String CHANNEL = "card-payments";
  private static final String PREFS = "card-reminders";

  private static PendingIntent pending(Context context, JSONObject event) {
    // The per-event data URI keeps one distinct alarm per event id.
    Intent intent = new Intent(context, CardReminderReceiver.class)
        .setAction("id.arus.keuangan.CARD_PAYMENT")
        .setData(Uri.parse("aruss://reminder/" + Uri.encode(event.optString("id"))))
        .putExtra("event", event.toString());
    // An alarm intent with the same action, component and data URI reuses this PendingIntent, and
    // FLAG_UPDATE_CURRENT replaces its event extra with the latest JSON, which is also why cancel
    // in replace finds it.
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public static void replace(Context context, JSONArray events) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    AlarmManager alarms = context.getSystemService(AlarmManager.class);
    try {
      JSONArray current = new JSONArray(prefs.getString("events", "[]"));
      // If the stored list fails to parse, no old alarms are cancelled, but the new list still
      // overwrites it.
      for (int i = 0; i < current.length(); i++) alarms.cancel(pending(context, current.getJSONObject(i)));
    } catch (Exception ignored) {}
    prefs.edit().putString("events", events.toString()).apply();
    schedule(context, events);
  }

  private static void schedule(Context context, JSONArray events) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    AlarmManager alarms = context.getSystemService(AlarmManager.class);
    for (int i = 0; i < events.length(); i++) {
      JSONObject event = events.optJSONObject(i);
      if (event == null || prefs.getBoolean("sent:" + event.optString("id"), false)) continue;
      // Past or missing "at" values are pushed to three seconds from now, e.g. at=0 gives now+3000
      // ms, so overdue reminders fire soon instead of being dropped.
      long when = Math.max(System.currentTimeMillis() + 3000L, event.optLong("at"));
      alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pending(context, event));
    }
  }

  @Override public void onReceive(Context context, Intent intent) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    try {
      if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
          || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
        schedule(context, new JSONArray(prefs.getString("events", "[]")));
        return;
      }
      JSONObject event = new JSONObject(intent.getStringExtra("event"));
      // getString throws when the event has no id, and the outer catch then ends the call without
      // a notification.
      String key = "sent:" + event.getString("id");
      if (prefs.getBoolean(key, false)) return;
      // Returning here leaves the event unmarked, so a later replace or boot schedules it again.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
          && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) return;
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Pembayaran kartu kredit", NotificationManager.IMPORTANCE_DEFAULT));
      PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
      // Using the id's hashCode as the notification id makes a repeat for the same event replace
      // the earlier notification.
      manager.notify(event.getString("id").hashCode(), new Notification.Builder(context, CHANNEL)
          .setSmallIcon(R.drawable.ic_arus)
          .setContentTitle(event.optString("title"))
          .setContentText(event.optString("body"))
          .setStyle(new Notification.BigTextStyle().bigText(event.optString("body")))
          .setContentIntent(open)
          .setAutoCancel(true)
          .build());
      // The sent flag is written only after notify returns.
      prefs.edit().putBoolean(key, true).apply();
    } catch (Exception ignored) {}
  }
}
