/*
 * getSpeakIntent builds the explicit broadcast, and its word extra is read later inside the
 * engine's asynchronous init callback. After boot, preferences are reloaded before the alarm is
 * rescheduled from Prefs.shownotify.
 */
package com.mirobex.a1000words;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Handles boot-completed and speak broadcasts; speaking builds a new TextToSpeech engine on each
 * broadcast and shuts the previous one down.
 */
public class ServiceStarter extends BroadcastReceiver {

    /**
     * Static, so the engine outlives this receiver instance and the next speak broadcast can shut
     * it down.
     */
    public static TextToSpeech tts;
    public final static String ACTION_SPEAK = "com.mirobex.a3000words.speak",
            ACTION_ON_BOOT = "android.intent.action.BOOT_COMPLETED";
    private final static String SPEAK_EXTRA = "Word2say";
    boolean ttsInitialized;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A broadcast without an action is ignored, since switching on a null string would throw.
        if (intent.getAction() ==null) return;
        switch (intent.getAction()){
            case ACTION_ON_BOOT:
                Prefs.getInstance().updatePrefs(context);
                NotifyHelper.scheduleAlarm(context, Prefs.shownotify);
                break;
            case ACTION_SPEAK:
                if (tts != null) tts.shutdown();
                tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Speaking waits for the engine's asynchronous init; on ERROR nothing is
                        // spoken.
                        if (status != TextToSpeech.ERROR && tts != null) {
                            ttsInitialized = true;
                            ttsSetLanguage(context);
                            // QUEUE_FLUSH drops anything still queued, so only the latest word is
                            // heard.
                            tts.speak(intent.getStringExtra(SPEAK_EXTRA), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }, Prefs.PREFERRED_TTS);
                break;
        }
    }
    public static Intent getSpeakIntent( Context context, String word2speak){
        return new Intent(context, ServiceStarter.class).setAction(ACTION_SPEAK).putExtra(SPEAK_EXTRA, word2speak);
    }

    private void ttsSetLanguage(Context context) {
        // The language is set only once the engine has finished initializing, right before
        // speaking.
        if (tts!=null && ttsInitialized) {
            Locale loc = Prefs.getTTSLocale(context.getApplicationContext());
            tts.setLanguage(loc);
        }
    }
}
