/*
 * Robolectric tests for spoken words through HelpService, the alarm-driven notifications of
 * NotifyHelper, the boot receiver ServiceStarter and the Widget1Row home-screen widget.
 * Robolectric records started services and TextToSpeech instances without running them. The
 * helpers replay the service intents through one HelpService and fire onInit themselves. Results
 * are checked against the app's main database, which is read directly, and against the alarms and
 * notifications that Robolectric's shadows record. setUp resets the Prefs statics that other tests
 * may have changed.
 */
package com.mirobex.a1000words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.mirobex.flashcardcommon.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SpeechNotifyWidgetTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.shownotify = true;
        Prefs.ttsenabled = true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service intent the app has started through one real HelpService. */
    private void runServiceIntents(HelpService service) {
        // Takes recorded service intents until none remain, including any that a handled intent
        // starts in turn. Each one goes through onStartCommand with start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(i, 0, 1);
        }
        idle();
    }

    private static TextToSpeech initedTts() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires onInit with SUCCESS itself, so the listener can go on to set the language
        // or speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static List<ScheduledAlarm> alarms(Context c) {
        return shadowOf(c.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static Notification notificationOf(ScheduledAlarm alarm) {
        // The notification is built when the alarm is scheduled and travels inside the
        // PendingIntent's saved intent, so it can be checked before the alarm fires.
        return shadowOf(alarm.operation).getSavedIntent().getParcelableExtra(NotifyHelper.NOTIFICATION);
    }

    /** The trigger time of the learning notification: a day after the last one, less a session. */
    private long dayAfterLastDate() {
        Calendar c = Calendar.getInstance();
        // "lastdate" is stored as epoch milliseconds in text. Adding a calendar day rather than a
        // fixed 86,400,000 ms follows clock changes. The final division keeps whole seconds, so
        // 1,234,567 ms becomes 1,234,000.
        c.setTimeInMillis(Long.parseLong(Prefs.readPrefs(app, "lastdate", "")) - NotifyHelper.TIMESHIFT);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() / 1000 * 1000;
    }

    private void appInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        // Reports this process to ActivityManager as cached, which is not foreground, before an
        // alarm is fired.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    private SQLiteDatabase db() {
        // Flag 0 opens the database read-write, and callers must close it. stringForQuery below
        // returns the first column of the first row.
        return SQLiteDatabase.openDatabase(app.getDatabasePath(Prefs.DBMAIN).getPath(), null, 0);
    }

    private String query(String sql, String... args) {
        SQLiteDatabase db = db();
        String result = DatabaseUtils.stringForQuery(db, sql, args);
        db.close();
        return result;
    }

    @Test
    public void aTappedCardSpeaksItsWordInTheChosenAccent() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        HelpService service = Robolectric.buildService(HelpService.class).create().get();
        runServiceIntents(service);
        TextToSpeech tts = initedTts();
        // With the default accent setting, the engine starts on Locale.UK.
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());

        main.get().onClick(main.get().findViewById(R.id.btLearn));
        Intent i;
        // Skips any other activities MainActivity started until the flash-card screen's intent
        // comes up.
        do {
            i = shadowOf(main.get()).getNextStartedActivity();
        } while (!i.getComponent().getClassName().equals(FlashCardsActivity.class.getName()));
        FlashCardsActivity cards = Robolectric.buildActivity(FlashCardsActivity.class, i).setup().get();
        idle();
        cards.findViewById(R.id.ivSticky).performClick();
        // The sticky tap queues a speak request for HelpService, which is delivered here.
        runServiceIntents(service);
        assertEquals(cards.cards.get(0).getWord(), shadowOf(tts).getLastSpokenText());

        // the accent setting
        Prefs.savePrefs(app, Prefs.PREFACCENT, "1");
        // setLang only queues a service intent; the language changes once the replay handles it.
        HelpService.setLang(app);
        runServiceIntents(service);
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        // the engine installed later builds a new TextToSpeech
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.tts")));
        idle();
        assertNotSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void leavingTheAppSetsTheAlarmWhichPostsAWordAndSetsTheNext() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Leaving the screen schedules exactly one alarm, timed a day after the last notification.
        main.pause().stop();
        List<ScheduledAlarm> alarms = alarms(main.get());
        assertEquals(1, alarms.size());
        assertEquals(dayAfterLastDate(), alarms.get(0).triggerAtTime);

        appInBackground();
        shadowOf(main.get().getSystemService(AlarmManager.class)).fireAlarm(alarms.get(0));
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(0);
        String text = n.extras.getString(Notification.EXTRA_TEXT);
        // A word notification reads "word  - translation"; otherwise the text is one of the fixed
        // messages in R.array.notifications.
        assertTrue(text, text.contains("  - ")
                || Arrays.asList(app.getResources().getStringArray(R.array.notifications)).contains(text));
        assertTrue(n.getChannelId().startsWith("2000 Words ch#2"));
        assertEquals(n.getChannelId(), shadowOf(nm).getNotificationChannels().get(0).getId());
        // the next one, a day after this one
        alarms = alarms(main.get());
        assertEquals(1, alarms.size());
        assertEquals(dayAfterLastDate(), alarms.get(0).triggerAtTime);
    }

    @Test
    public void aRepetitionDueTodayOrTomorrowIsRemindedAtItsTimeElseAWordComesNextDay() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // quiet or not, the opposite of now, when the reminder is set
        c.set(Calendar.HOUR_OF_DAY, DateHelper.isQuietTime(new Date()) ? 10 : 23);
        // Keeps the first 13 characters of the date and appends ":00:00", which puts the due time
        // on the hour.
        String due = DateHelper.getAddDate(c.getTime(), 0).substring(0, 13) + ":00:00";
        SQLiteDatabase db = db();
        // a word studied earlier, due later, stands first in the table
        db.execSQL("INSERT INTO " + Prefs.tbstats + " (EngID, Stage, Date) VALUES (4, 7, ?)", new Object[]{DateHelper.getAddDate(c.getTime(), 6)});
        db.execSQL("INSERT INTO " + Prefs.tbstats + " (EngID, Stage, Date) VALUES (5, 1, ?)", new Object[]{due});
        main.pause().stop();
        ScheduledAlarm alarm = alarms(main.get()).get(0);
        assertEquals(DateHelper.convertDate(due).getTime(), alarm.triggerAtTime);
        assertEquals(app.getString(R.string.notificationRepMessage),
                notificationOf(alarm).extras.getString(Notification.EXTRA_TEXT));
        // The channel suffix is 1 when the due time falls in quiet hours and 0 otherwise.
        assertEquals("2000 Words ch#1" + (DateHelper.isQuietTime(c.getTime()) ? 1 : 0), notificationOf(alarm).getChannelId());

        // Moving every date two days past tomorrow leaves nothing due today or tomorrow, so the
        // reminder falls back to the word notification.
        db.execSQL("UPDATE " + Prefs.tbstats + " SET Date = ?", new Object[]{DateHelper.getAddDate(c.getTime(), 2)});
        db.close();
        NotifyHelper.scheduleAlarm(main.get(), true);
        alarm = alarms(main.get()).get(0);
        assertEquals(dayAfterLastDate(), alarm.triggerAtTime);
        assertTrue(notificationOf(alarm).getChannelId().startsWith("2000 Words ch#2"));
    }

    /** The settings as a new process holds them before anything loads the stored ones. */
    private static void freshProcess() {
        // These values differ from the stored ones, so a receiver that does not load preferences
        // would act on them.
        Prefs.shownotify = true;
        Prefs.tbtrans = "Trans_uk";
    }

    @Test
    public void aFreshProcessAfterABootOrAnAlarmReadsTheStoredSettings() {
        // Notifications are stored off while the static says on. The boot broadcast must read the
        // stored value and schedule no alarm.
        Prefs.getInstance().saveDefaults(app);
        Prefs.savePrefs(app, Prefs.PREFSHOWNOTIFY, "false");
        freshProcess();
        app.sendBroadcast(new Intent(ServiceStarter.ACTION_ON_BOOT).setClass(app, ServiceStarter.class));
        idle();
        assertTrue(alarms(app).isEmpty());

        // the next notification's word keeps the chosen language (ru: Robolectric's locale is en)
        Prefs.savePrefs(app, Prefs.PREFSHOWNOTIFY, "true");
        appInBackground();
        String text = "";
        // Fires the notify broadcast up to 60 times until a "word  - translation" text appears.
        // Statics are reset before each run, so each run must load the stored language itself.
        for (int i = 0; i < 60 && !text.contains("  - "); i++) {
            freshProcess();
            app.sendBroadcast(new Intent(NotifyHelper.ACTION_NOTIFY).setClass(app, NotifyHelper.class));
            idle();
            text = notificationOf(alarms(app).get(0)).extras.getString(Notification.EXTRA_TEXT);
        }
        String[] pair = text.split("  - ");
        // The translation half must match Trans1 in the ru table for that word, not a value from
        // the Trans_uk static.
        assertEquals(pair[1], query("SELECT Trans1 FROM Words, Trans_ru WHERE Words._id = EngID AND Word = ?", pair[0]));
    }

    @Test
    public void quietTimeRunsFromTenAtNightToEightInTheMorning() {
        Calendar c = Calendar.getInstance();
        // Each case is {hour, minute, 1 if quiet}. 22:00 and 7:59 are quiet, while 21:59 and 8:00
        // are not.
        int[][] cases = {{21, 59, 0}, {22, 0, 1}, {7, 59, 1}, {8, 0, 0}, {0, 0, 1}, {12, 0, 0}};
        for (int[] k : cases) {
            c.set(Calendar.HOUR_OF_DAY, k[0]);
            c.set(Calendar.MINUTE, k[1]);
            assertEquals(k[0] + ":" + k[1], k[2] == 1, DateHelper.isQuietTime(c.getTime()));
        }
    }

    private View update(int id) {
        // Sends the update broadcast for this one widget id, then returns the view Robolectric
        // inflated from the RemoteViews it received.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Widget1Row.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private static int background(View v) {
        // Resource id the background drawable was created from, compared against the expected
        // gradient or colour.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Checks a card face against the database: "to " before a verb, the colour of its type. */
    private int checkCard(TextView word) {
        String text = word.getText().toString();
        // A verb is shown with a leading "to ", which is removed before looking the word up. Types
        // map to colours: noun yellow, verb pink, adjective green, anything else blue.
        String type = query("SELECT Type FROM Words WHERE Word = ?", text.replaceFirst("^to ", ""));
        int colour = type.equals("noun") ? R.drawable.yellow_gradient : type.equals("verb") ? R.drawable.pink_gradient
                : type.equals("adjective") ? R.drawable.green_gradient : R.drawable.blue_gradient;
        assertEquals(text, type.equals("verb"), text.startsWith("to "));
        assertEquals(text, colour, background(word));
        return colour;
    }

    @Test
    public void aBoughtWidgetShowsACardColouredByTypeThatSpeaksAndOpensTheApp() throws Exception {
        // The manifest's provider metadata for Widget1Row must point at the widget info XML.
        assertEquals(R.xml.widget1row_info, app.getPackageManager().getReceiverInfo(new ComponentName(app,
                Widget1Row.class), PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // WDG "true" marks the widget as bought, so only cards appear.
        Prefs.savePrefs(app, Prefs.WDG, "true");
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget1Row.class, R.layout.widget1row);
        View v = update(id);
        TextView word = v.findViewById(R.id.wdg1tvWord);
        checkCard(word);

        word.performClick();
        idle();
        TextToSpeech first = initedTts();
        // The widget speaks the bare word, without the "to " shown on the face.
        assertEquals(word.getText().toString().replaceFirst("^to ", ""), shadowOf(first).getLastSpokenText());
        // a second tap speaks through a new engine, the first one shut down
        word.performClick();
        idle();
        assertNotSame(first, initedTts());
        assertTrue(shadowOf(first).isShutdown());
        v.findViewById(R.id.wgt1iv).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWidgetColoursEachTypeAndShowsVerbsWithTo() {
        Prefs.savePrefs(app, Prefs.WDG, "true");
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget1Row.class, R.layout.widget1row);
        Set<Integer> seen = new HashSet<>();
        // Each update can show a different card, so up to 300 updates are tried until all four
        // type colours have appeared.
        for (int i = 0; i < 300 && seen.size() < 4; i++) {
            seen.add(checkCard((TextView) update(id).findViewById(R.id.wdg1tvWord)));
        }
        assertEquals(4, seen.size());
    }

    @Test
    public void anUnboughtWidgetAlsoShowsTheLockedPromoAndTheNextApp() {
        Prefs.savePrefs(app, Prefs.WDG, "false");
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget1Row.class, R.layout.widget1row);
        Set<String> seen = new HashSet<>();
        // Up to 100 updates until all three faces have been seen: the locked promo, the next-app
        // promo and a word card.
        for (int i = 0; i < 100 && seen.size() < 3; i++) {
            View v = update(id);
            TextView word = v.findViewById(R.id.wdg1tvWord);
            String text = word.getText().toString();
            word.performClick();
            Intent onWord = shadowOf(app).getNextStartedActivity();
            v.findViewById(R.id.wgt1iv).performClick();
            Intent onIcon = shadowOf(app).getNextStartedActivity();
            // On the locked face, both the word and the icon open the purchase action; the icon's
            // target is checked to be PreferenceActivity.
            if (text.equals("locked")) {
                assertEquals(R.color.yellowtape, background(word));
                assertEquals(PreferenceActivity.class.getName(), onIcon.getComponent().getClassName());
                assertEquals("purchase", onIcon.getAction());
                assertEquals("purchase", onWord.getAction());
                seen.add(text);
            } else if (text.equals("NEXT LEVEL?")) {
                assertEquals(Uri.parse(app.getString(R.string.NextApp)), onIcon.getData());
                assertEquals(Uri.parse(app.getString(R.string.NextApp)), onWord.getData());
                seen.add(text);
            } else {
                checkCard(word);
                // Tapping a card's word starts no activity, while the icon opens MainActivity.
                assertEquals(null, onWord);
                assertEquals(MainActivity.class.getName(), onIcon.getComponent().getClassName());
                seen.add("card");
            }
        }
        assertEquals(3, seen.size());
    }
}
