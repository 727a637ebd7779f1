/*
 * Schedules one daily reminder alarm. When the alarm fires and the app is neither foreground nor
 * visible, it posts the notification that was built in advance and carried in the alarm's intent.
 * scheduleAlarm picks a repetition reminder when the stored repetition time is today or tomorrow;
 * otherwise it picks a learning reminder one day after the last notification. It builds the
 * notification through getPreparedNotification, then sets or cancels the alarm. onReceive shows
 * the notification, saves the current time and calls scheduleAlarm again, so each alarm schedules
 * the next. scheduleAlarm sets the static alarm manager and pending intent, and cancel reads them.
 */
package com.mirobex.a1000words;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.mirobex.flashcardcommon.DateHelper;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Show push notification if app is in background.
 */

public class NotifyHelper extends BroadcastReceiver {

    public static final String ACTION_NOTIFY =
            "com.mirobex.a1000words.action.notify"; // intent action
    public static final String NOTIFICATION = "NOTIFICATION"; // notification extra

    public static final int NOTIFYREP=1;
    public static final int NOTIFYLEARN=2;

    public static final int DAYINTERVAL =1;

    public static final int AVERAGE_SESSION_DURATION=7; //in minutes
    /**
     * 7 minutes, or 420000 ms. It is taken off the last-use time so each learning alarm lands a
     * little earlier than the one before.
     */
    public static final long TIMESHIFT= TimeUnit.MINUTES.toMillis(AVERAGE_SESSION_DURATION);
    private static final Long INTERVAL= TimeUnit.DAYS.toMillis(DAYINTERVAL);
    /**
     * These statics hold values only after scheduleAlarm or cancel has run in the current process.
     */
    static AlarmManager mAlarmManager;
    static PendingIntent  pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // While the app is visible the broadcast is ignored entirely, so no next alarm is
        // scheduled from here.
        if (action!=null && action.equals(ACTION_NOTIFY) && !isAppVisible())
       {
           NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            Notification notification = intent
                    .getParcelableExtra(NOTIFICATION);
            // The fixed id 0 makes each new notification replace the previous one.
            if (notification != null) notificationManagerCompat.notify(0, notification);
            //update last notification date
            Prefs.savePrefs(context, Prefs.PREFLASTDATEOFUSE,String.valueOf(new Date().getTime()));
            //schedule next notification
            Prefs.getInstance().updatePrefs(context);
            // This must come after the savePrefs call, because scheduleAlarm reads
            // PREFLASTDATEOFUSE to compute the next learning alarm time.
            scheduleAlarm(context,Prefs.shownotify);
       }
    }

    public static boolean isAppVisible() {
        // getMyMemoryState fills in this process's importance, and only the foreground and visible
        // levels count as visible.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    public static void scheduleAlarm(Context context,boolean enable) {
        final int notifyvariant;
        long alarmtime;
        String repdate = DBWork.getRepeatTime(context);
        // A repetition due today or tomorrow takes priority, and its own time becomes the alarm
        // time.
        if (repdate!=null && (DateHelper.isTomorrow(repdate) || DateHelper.isToday(repdate))) {
            notifyvariant=NOTIFYREP; //show tomorrow repetition scheduled with the same time
            //alarm time is repetition time
            alarmtime=DateHelper.convertDate(repdate).getTime();
        } else { //show learning notification next day after last notification
            notifyvariant=NOTIFYLEARN;
            //alarm time is last notification time next day (so the next alarm time is not far away in the future)
            final Date curdate=new Date(Long.parseLong(Prefs.readPrefs(context,Prefs.PREFLASTDATEOFUSE,String.valueOf(new Date().getTime())))-TIMESHIFT);
            final String newdate=DateHelper.getAddDate(curdate,DAYINTERVAL);
            alarmtime=DateHelper.convertDate(newdate).getTime();
        }
        Intent notificationIntent = new Intent(context, NotifyHelper.class);
        notificationIntent.setAction(ACTION_NOTIFY);
        notificationIntent.putExtra(NOTIFICATION, getPreparedNotification(context,notifyvariant,alarmtime));
        // Request code 0 and the same action match the intents built in cancel and
        // isServiceScheduled, since extras are not compared. FLAG_UPDATE_CURRENT swaps in the new
        // notification extra, so only one alarm exists at a time.
        pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (enable) {
            // RTC does not wake the device; the alarm is delivered once the device is awake.
            mAlarmManager.set(AlarmManager.RTC, alarmtime, pendingIntent);
        } else
        {
            mAlarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself makes isServiceScheduled return false
            // afterwards.
            pendingIntent.cancel();
        }
    }

    //cancels the scheduled alarm
    public static void cancel(Context context)
    {
        // The static fields are only set after scheduleAlarm has run in this process; an alarm set
        // by an earlier process is looked up by its intent.
        if (mAlarmManager==null) {
            // FLAG_NO_CREATE returns null when no matching alarm intent exists. In that case the
            // manager stays null and nothing is cancelled.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotifyHelper.class).setAction(ACTION_NOTIFY), PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent!=null) mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (mAlarmManager!=null) {
            mAlarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    //verifies if the alarm has been scheduled
    public static boolean isServiceScheduled(Context context) {
        Intent intent = new Intent(context, NotifyHelper.class);
        intent.setAction(ACTION_NOTIFY); //verify if pending intent exists
        // True only while a matching pending intent is still alive.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static Notification getPreparedNotification(Context context,int notifyvariant,long alarmtime) {
        String title,tick,text;
        int notvariant;
        long[] vibration_pattern;
        int color;
        //verify if the alarm fires in quiet notification time
        final Date date=new Date(alarmtime);
        // 1 marks a quiet notification, with no sound or vibration; 0 marks a normal one.
        if (DateHelper.isQuietTime(date)) notvariant=1; else notvariant=0; //quiet notification

        Resources res = context.getResources();
        final PendingIntent notificationIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        if (notifyvariant!=NOTIFYREP) {
            vibration_pattern=new long[]{0,100,100,100,100,100};
            color=Color.BLUE;
            // Gives 0 to 9. Any index at or past the array length falls through to a database
            // word. With six entries, for example, values 6 to 9 (40%) pick a database word.
            final int wordnr =new Random().nextInt(10);
            if (wordnr>=res.getStringArray(R.array.notifications).length) { //random word from db
                tick = DBWork.getRandomWord(context, Prefs.tbtrans);
            }else {//random word from list
                tick = res.getStringArray(R.array.notifications)[wordnr];
            }
            text =tick;
            title = res.getString(R.string.app_name);
        }
        else { //reminder notification
            vibration_pattern=new long[]{0,300,300,300,300,300};
            color=Color.RED;
            tick =res.getString(R.string.notificationRepMessage);
            text =res.getString(R.string.notificationRepMessage);
            title = res.getString(R.string.app_name);
        }
        android.app.Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id combines both variants, for example "2000 Words ch#21" for a quiet learning
            // reminder. The sound and vibration of a channel can't be changed once it is created,
            // so the quiet and audible forms need separate ids.
            final NotificationChannel notificationChannel = new NotificationChannel("2000 Words ch#"+notifyvariant+notvariant,
                    "Reminder # "+notifyvariant+notvariant, NotificationManager.IMPORTANCE_DEFAULT);
            if (notvariant==0) {
                notificationChannel.setVibrationPattern(vibration_pattern);
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }else notificationChannel.setSound(null, null);
            notificationChannel.setLightColor(color);
            NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            builder = new android.app.Notification.Builder(context,"2000 Words ch#"+notifyvariant+notvariant)
                    .setSmallIcon(R.drawable.ic_notify);
        } else {
                // Before channels existed, sound, vibration and lights are set on each
                // notification instead.
                builder = new android.app.Notification.Builder(context);
            if (notvariant==0) builder.setVibrate(vibration_pattern).setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setLights(color, 500, 200).setSmallIcon(R.mipmap.ic_launcher);
        }
        // setAutoCancel removes the notification when it is tapped, which opens MainActivity.
        return builder.setTicker(tick)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(notificationIntent)
                .setAutoCancel(true)
                .build();
    }
}
