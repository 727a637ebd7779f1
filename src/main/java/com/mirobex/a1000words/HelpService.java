/*
 * Runs a text-to-speech engine inside a started service that is driven only by intents: the public
 * static helpers each start the service with one action string, and onStartCommand dispatches that
 * action to a private method. The engine and its ready flag are static, so isTtsInitialized can
 * read them without a service instance. createTTS releases any earlier engine and, if preferences
 * enable speech, builds a new one for the preferred engine package; its asynchronous init callback
 * sets the flag and the language. A failed speak rebuilds the engine. A one-shot package listener
 * rebuilds it once the preferred engine gets installed.
 */
package com.mirobex.a1000words;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class HelpService extends Service {


    private static final String SPEAK_EXTRA = "Word2say";
    private static final String ACTION_SPEAK = "action_speak_word";
    private static final String ACTION_INIT_TTS = "action_init_tts";
    private static final String ACTION_REGISTER_RECEIVER = "action_register_receiver";
    private static final String ACTION_SET_LANG = "action_set_lang";
    private static final String ACTION_CHECK_ENGINE = "action_check_engine";
    private static final String ACTION_SHUTDOWN_TTS = "action_shutdown_tts";
    private static final String LOGTAG = "MandrakeLog";

    /**
     * Null until createTTS runs with speech enabled; after shutdown the reference stays non-null,
     * so ttsInitialized is what tells whether the engine can be used.
     */
    private static TextToSpeech tts;
    /**
     * Set true only by the init callback with a non-ERROR status, and cleared whenever the engine
     * is shut down.
     */
    private static boolean ttsInitialized;
    /**
     * Non-null only while the package-added listener is registered, so onStartCommand also uses it
     * as an "already listening" flag.
     */
    private BroadcastReceiver broadcastReceiver;

    public static boolean isTtsInitialized() {
        return ttsInitialized;
    }

    /**
     * Scans every running service for this class name and returns false when no ActivityManager is
     * available.
     */
    public static boolean isRunning(Context context) {
        ActivityManager mgr = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (mgr != null) {
            for (ActivityManager.RunningServiceInfo service : mgr.getRunningServices(Integer.MAX_VALUE)) {
                if (HelpService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context c, String targetPackage) {
        PackageManager pm = c.getPackageManager();
        try {
            // Flags 0 ask for basic info only; the lookup serves purely as an existence check.
            pm.getPackageInfo(targetPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * onStartCommand reads the word back under the same SPEAK_EXTRA key.
     */
    public static Intent getSpeakIntent(Context context, String word2say) {
        return new Intent(context, HelpService.class).setAction(ACTION_SPEAK)
                .putExtra(SPEAK_EXTRA,word2say);
    }

    public static void listenTtsInstall(Context context) {
        Intent listenIntent = new Intent(context, HelpService.class)
                .setAction(ACTION_REGISTER_RECEIVER);
        // startService creates the service if it is not running, so onCreate's createTTS runs
        // before the action is handled.
        context.startService(listenIntent);
    }

    public static void speak(Context context, String word2say) {
        Intent in = getSpeakIntent(context, word2say);
        context.startService(in);
    }

    public static void setLang(Context context) {
        Intent intent = new Intent(context, HelpService.class)
                .setAction(ACTION_SET_LANG);
        context.startService(intent);
    }

    public static void checkEngine(Context context) {
        // When NotifyHelper.isAppVisible() is false, no request is sent at all.
        if (NotifyHelper.isAppVisible()) {
            Intent intent = new Intent(context, HelpService.class)
                    .setAction(ACTION_CHECK_ENGINE);
            context.startService(intent);
        }
    }

    public static void createTTS(Context context) {
        Intent intent = new Intent(context, HelpService.class)
                .setAction(ACTION_INIT_TTS);
        // On a service that is not yet running, onCreate has already built an engine, and this
        // action then shuts it down and builds it a second time.
        context.startService(intent);
    }

    public static void shutdownTTS(Context context) {
        Intent intent = new Intent(context, HelpService.class)
                .setAction(ACTION_SHUTDOWN_TTS);
        context.startService(intent);
    }

    public static void showDialogDownload(Context context) {
        // The dialog appears only when the preferred engine package is missing.
        if (!isPackageInstalled(context, Prefs.PREFERRED_TTS)) {
            HelpDlg.showDialogueDownload(context);
        }
    }

    public static void showDialogDownloadOnce(Context context) {
        // The stored value is read as a string with default "false"; only a value parseBoolean
        // accepts as true suppresses the dialog.
        if (!Boolean.parseBoolean(Prefs.readPrefs(context, Prefs.PREFDOWNLOAD, "false"))) {
            showDialogDownload(context);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder exposes no methods, so binding gives clients nothing to call; returning true
        // from onUnbind asks the system to call onRebind on later binds.
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOGTAG, "creating service...");
        // A freshly created service gets an engine whatever action started it.
        createTTS();
    }

    @Override
    public void onDestroy() {
        Log.d(LOGTAG,"on destroy");
        super.onDestroy();
        // Runs after super.onDestroy(); the static engine and a package receiver still waiting are
        // released here so they do not outlive the service.
        shutdownTTS();
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
    }

    private void shutdownTTS() {
        // The reference is kept, and a later createTTS calls shutdown on it again before replacing
        // it.
        if (tts != null) {
            tts.shutdown();
            ttsInitialized = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and then nothing is dispatched.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_INIT_TTS:
                    createTTS();
                    break;
                case ACTION_SPEAK:
                    String word2say = intent.getStringExtra(SPEAK_EXTRA);
                    // The result is 1 or -1 and is only logged.
                    int result = speak(word2say);
                    Log.d(LOGTAG, "speak result " + result);
                    break;
                case ACTION_REGISTER_RECEIVER:
                    // Without this check a second receiver would be registered and the field would
                    // lose track of the first.
                    if (broadcastReceiver == null)
                        registerReceiver();
                    break;
                case ACTION_SET_LANG:
                    ttsSetLanguage();
                    break;
                case ACTION_CHECK_ENGINE:
                    checkEngine();
                    break;
                case ACTION_SHUTDOWN_TTS:
                    shutdownTTS();
                    break;
                default:
                    Log.d(LOGTAG, "unknown action");
                    break;
            }

            Log.d(LOGTAG,"onStartCommand " + intent.getAction());
        }
        // Asks the system to recreate the service after it is killed, which is what produces the
        // null intents skipped above.
        return START_STICKY;
    }

    private int speak(String word2say) {
        // Short-circuit evaluation keeps tts.speak from running before init completes; QUEUE_FLUSH
        // drops anything still queued, and a negative return (ERROR) counts as failure.
        if (ttsInitialized && tts.speak(word2say, TextToSpeech.QUEUE_FLUSH, null) >= 0){
            return 1;
        } else {
            Log.d(LOGTAG, "Something wrong with tts");
            // The engine is rebuilt, but the word is not retried.
            createTTS();
            return -1;
        }
    }

    private void createTTS() {
        if (tts != null) {
            tts.shutdown();
            ttsInitialized = false;
        }
        // With speech disabled, the old engine stays shut down and the flag false, so each later
        // speak fails and lands here again.
        if (!Prefs.isTtsEnabled(getApplicationContext())){
            return;
        }
        // The third argument asks for the engine package Prefs.PREFERRED_TTS; onInit arrives
        // later, so ttsInitialized stays false until then.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than ERROR counts as success.
                if (status != TextToSpeech.ERROR) {
                    ttsInitialized = true;
                    Log.d(LOGTAG, "tts initialized");
                    ttsSetLanguage();
                } else {
                    Log.d(LOGTAG, "init TTS failed " + status);
                }
            }
        }, Prefs.PREFERRED_TTS);
    }

    private void ttsSetLanguage() {
        Log.d(LOGTAG, "setting lang");
        if (tts != null && ttsInitialized) {
            Locale loc = Prefs.getTTSLocale(getApplicationContext());
            // The setLanguage result is ignored, so an unsupported locale is not reported.
            tts.setLanguage(loc);
        }

    }

    private void checkEngine() {
        // The engine is rebuilt only for 1 to 399 voices; for example, 120 triggers a rebuild,
        // while -1 (not checkable) or 400 or more leaves the engine alone.
        if (getTtsVoicesNum() > 0 && getTtsVoicesNum() < 400) {
            createTTS();
        }
    }

    private int getTtsVoicesNum() {
        // getVoices needs Lollipop or later; any unmet condition yields -1.
        if (tts != null && ttsInitialized
                && isPackageInstalled(getApplicationContext(), Prefs.PREFERRED_TTS)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && tts.getVoices() != null) {
            return tts.getVoices().size();
        }
        return -1;
    }

    private void registerReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_PACKAGE_ADDED data has the form package:name, so the scheme-specific part
                // is the package name, compared ignoring case.
                if (intent != null && intent.getData() != null &&
                        intent.getData().getEncodedSchemeSpecificPart().equalsIgnoreCase(Prefs.PREFERRED_TTS)) {
                    Log.d(LOGTAG, "tts installed");
                    createTTS();
                    // One-shot listener: after the TTS package shows up, it unregisters itself and
                    // clears the field, so a later request can register again.
                    unregisterReceiver(broadcastReceiver);
                    broadcastReceiver = null;
                }
            }
        };
        // The filter matches every package install; onReceive narrows it to the preferred engine.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(broadcastReceiver, filter);
    }
}
