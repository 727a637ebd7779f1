/*
 * Robolectric tests of the ad and help rules: the banner hides after two closed ads in one day,
 * the stored ad timeout depends on both the close count and the day of the last ad, the first
 * start shows the help screen and offers the speech engine once, and "next test" on the results
 * screen goes through a rewarded-video offer whose answer decides whether the results screen
 * finishes. The app is started through SettingsTest's startMain and idle helpers. Help and video
 * offers are HelpDlg screens built from the intents the calling screen queued.
 */
package com.mirobex.a1000words;

import static com.mirobex.a1000words.SettingsTest.idle;
import static com.mirobex.a1000words.SettingsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsHelpTest {

    @After
    public void tearDown() {
        // a later fresh install stores this static: put it back
        Prefs.help1 = true;
    }

    @Test
    public void bannerHidesAfterTwoClosesInADay() {
        // A fresh start shows the banner; each onAdClosed call counts one close.
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        AdListener listener = main.adView.getAdListener();
        listener.onAdClosed();
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        // The second close of the day hides the banner at once.
        listener.onAdClosed();
        assertEquals(View.GONE, main.adView.getVisibility());
        // the next screen that day shows no banner
        assertNull(startMain().adView);
    }

    @Test
    public void adTimeoutHoldsOnlyOnTheDayOfTheLastAdWithTwoCloses() {
        // Writes the stored counter and last-ad date directly, so getadtimeout is checked without
        // showing any ad.
        Context app = RuntimeEnvironment.getApplication();
        String now = String.valueOf(System.currentTimeMillis());
        Prefs.savePrefs(app, Prefs.ADSLASTDATE, now);
        Prefs.savePrefs(app, Prefs.ADSCOUNTER, "1");
        // A counter of "1" on today's date is not yet a timeout.
        assertFalse(Prefs.getInstance().getadtimeout(app));
        Prefs.savePrefs(app, Prefs.ADSCOUNTER, "2");
        // Two closes on today's date make the timeout hold.
        assertTrue(Prefs.getInstance().getadtimeout(app));
        // Moving the last-ad date back 86400000 ms (one day) ends the timeout even though the
        // counter still reads "2".
        Prefs.savePrefs(app, Prefs.ADSLASTDATE, String.valueOf(System.currentTimeMillis() - 86400000L));
        assertFalse(Prefs.getInstance().getadtimeout(app));
    }

    // drawn sizes come from real text measuring
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpShowsUntilTurnedOffAndTheSpeechEngineIsOfferedOnce() {
        // On a fresh install the start shows the speech-engine download dialog, stores
        // PREFDOWNLOAD as "true" and queues the help screen.
        MainActivity main = startMain();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("true", Prefs.readPrefs(main, Prefs.PREFDOWNLOAD, ""));
        // The help intent is taken from the queue before the dialog is clicked, so the next queued
        // activity after it is the engine page.
        Intent help = shadowOf(main).getNextStartedActivity();
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the speech engine's address.
        assertEquals(Prefs.ENGINE_URI, shadowOf(main).getNextStartedActivity().getDataString());

        // Builds the help screen from the intent MainActivity queued, as a device would start it.
        HelpDlg dlg = Robolectric.buildActivity(HelpDlg.class, help).setup().get();
        assertEquals(main.getString(R.string.help1), ((TextView) dlg.findViewById(R.id.tvHelp)).getText().toString());
        View ok = dlg.findViewById(R.id.btHelpOk);
        // With native graphics the layout is really measured, so the OK button's height can be
        // compared with its minimum.
        assertTrue(ok.getHeight() >= ok.getMinimumHeight());
        ((CheckBox) dlg.findViewById(R.id.cbHelpOff)).setChecked(true);
        // OK with the "off" box checked closes the help and stores PREFHELP1 as "false".
        dlg.findViewById(R.id.btHelpOk).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals("false", Prefs.readPrefs(main, Prefs.PREFHELP1, ""));

        MainActivity again = startMain();
        // The second start queues no help screen.
        assertNull(shadowOf(again).getNextStartedActivity());
        // No new dialog was shown, so the engine offer appeared only once.
        assertSame(download, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nextTestWithAdsOnOffersTheVideoAndGoesOn() {
        startMain();
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        // With ads on, "next test" does not close the results but starts the video offer.
        results.findViewById(R.id.btNextTest).performClick();
        assertFalse(results.isFinishing());
        Intent watch = shadowOf(results).getNextStartedActivity();

        HelpDlg dlg = Robolectric.buildActivity(HelpDlg.class, watch).setup().get();
        // The video offer hides the box that turns help off.
        assertEquals(View.GONE, dlg.findViewById(R.id.cbHelpOff).getVisibility());
        dlg.findViewById(R.id.btHelpOk).performClick();
        // no video ever loads: Ad reports it not available and the dialog answers OK
        assertTrue(dlg.isFinishing());
        // With no video to show, OK ends the offer with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());

        // a video closed before its reward leaves the user on the results
        HelpDlg closed = Robolectric.buildActivity(HelpDlg.class, watch).setup().get();
        // Calls the video listener directly to act as if the user closed the video.
        closed.ad.onRewardedVideoAdClosed();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        // A cancelled offer is passed back to the results screen, which stays open.
        shadowOf(results).receiveResult(watch, Activity.RESULT_CANCELED, null);
        assertFalse(results.isFinishing());

        shadowOf(results).receiveResult(watch, Activity.RESULT_OK, null);
        // An accepted offer finishes the results screen.
        assertTrue(results.isFinishing());
        // The results screen's own result carries "bt" = 2 for the screen that opened it.
        assertEquals(2, shadowOf(results).getResultIntent().getIntExtra("bt", 0));
    }
}
