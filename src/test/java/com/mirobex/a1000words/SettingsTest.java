/*
 * Robolectric tests that drive the settings screen and check where each choice lands: the Prefs
 * statics, the stored preferences, the services started and the row labels. The helpers chain
 * together: openRow taps a row and finds its dialog, item scrolls a dialog row into view, and
 * choose clicks it. Every UI step is followed by idle(), because Robolectric queues main-looper
 * work such as showing a dialog until the looper is run. tearDown restores the statics these tests
 * change.
 */
package com.mirobex.a1000words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // Prefs statics outlive the test and a later fresh install stores them: put back what was changed.
    @After
    public void tearDown() {
        // Resets the billing state that the purchase test sets through recordTestPurchase.
        BillingClient.resetForTests();
        Prefs.ttsenabled = true;
        Prefs.lim1 = 10;
    }

    static void idle() {
        // Runs the tasks queued on the paused main looper. Without this, dialog shows and fragment
        // commits would not have happened before the next lookup or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test reads them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Taps a settings row and returns the list of the dialog it opens. */
    static ListView openRow(PreferenceActivity prefs, int row) {
        // The dialog is then looked up under the row index as its tag. openRow therefore works
        // only if the screen shows each row's dialog under String.valueOf(row).
        shadowOf((ListView) prefs.findViewById(android.R.id.list)).performItemClick(row);
        idle();
        Dialogs dlg = (Dialogs) prefs.getSupportFragmentManager().findFragmentByTag(String.valueOf(row));
        return ((AlertDialog) dlg.getDialog()).getListView();
    }

    /** The dialog row at list position pos, as the user sees it (scrolled into view). */
    static CheckedTextView item(ListView list, int pos) {
        list.setSelection(pos);
        idle();
        // getChildAt counts from the first laid-out row, not from the top of the list. For
        // example, pos 39 with first visible position 32 gives child 7.
        return list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.tvDialogItem);
    }

    static void choose(ListView list, int pos) {
        // checkedPerformClick fails if the row is not shown or not enabled, so a disabled row
        // cannot be chosen by mistake.
        shadowOf(item(list, pos)).checkedPerformClick();
        idle();
    }

    @Test
    public void settingsChosenInTheirDialogsAreStoredAndApplied() {
        MainActivity main = startMain();
        main.findViewById(R.id.btSettings).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // Clicking settings may start other activities first, so started intents are skipped until
        // the PreferenceActivity one appears.
        while (!i.getComponent().getClassName().equals(PreferenceActivity.class.getName())) {
            i = shadowOf(main).getNextStartedActivity();
        }
        // Built from the captured intent, so the activity gets the same action and extras the app
        // sent.
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class, i).setup().get();
        idle();

        ListView list = openRow(prefs, 0);
        // the device language (en) is not offered: the third one, whose tables are read, is checked
        assertTrue(item(list, 2).isChecked());
        // Choosing row 0 of the language list stores its code and switches the translation table
        // and temp database names with it.
        choose(list, 0);
        assertEquals("uk", Prefs.readPrefs(prefs, Prefs.PREFLANGCODE, ""));
        assertEquals("Trans_uk", Prefs.tbtrans);
        assertEquals("tmp_uk.db", Prefs.dbtemp);

        // Clears services started earlier, so the next read returns the one started by the speech
        // choice.
        shadowOf(prefs).clearStartedServices();
        // Row 5 is speech; its option 1 turns speech off, which the next three assertions confirm.
        choose(openRow(prefs, 5), 1);
        assertFalse(Prefs.ttsenabled);
        assertEquals("action_shutdown_tts", shadowOf(prefs).getNextStartedService().getAction());
        assertEquals("Speech: Off", ((ListView) prefs.findViewById(android.R.id.list)).getAdapter().getItem(5));
    }

    @Test
    public void removeAdsIsUnpaidUntilATestRecordsThePurchase() {
        Context app = RuntimeEnvironment.getApplication();
        startMain();
        // the widget's locked face opens the settings with the action "purchase"
        Intent i = new Intent(app, PreferenceActivity.class).setAction("purchase");
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class, i).setup().get();
        idle();
        // Before any purchase, ads are on and the widget is locked.
        assertTrue(Prefs.isAdenabled(app));
        assertFalse(Prefs.isWdgenabled(app));

        // idle() delivers the purchase callback, which shows the toast and stores both flags as
        // the strings "false" and "true".
        BillingClient.recordTestPurchase(PurchaseManager.SKU_REMOVE_AD);
        idle();
        assertEquals("Purchase acknowledge", ShadowToast.getTextOfLatestToast());
        assertEquals("false", Prefs.readPrefs(app, Prefs.ADSTATE, ""));
        assertEquals("true", Prefs.readPrefs(app, Prefs.WDG, ""));
        // no banner once ads are off
        assertNull(startMain().adView);
    }

    @Test
    public void settingsOpenedFromTheWidgetShowTheStoredValues() {
        Context app = RuntimeEnvironment.getApplication();
        // Each stored value differs from the static set below it. A label that matches the stored
        // value therefore shows the activity loaded the stored preferences rather than reading the
        // statics.
        Prefs.savePrefs(app, Prefs.PREFLANGCODE, "de");
        Prefs.savePrefs(app, Prefs.PREFACCENT, "1");
        Prefs.savePrefs(app, Prefs.PREFORDER, "2");
        Prefs.savePrefs(app, Prefs.PREFLIMIT, "20");
        // a fresh process holds other values until the stored ones are loaded
        Prefs.langcode = "uk";
        Prefs.accent = 0;
        Prefs.order = Prefs.ORDERQUERY[0];
        Prefs.lim1 = 10;
        Intent i = new Intent(app, PreferenceActivity.class).setAction("purchase");
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class, i).setup().get();
        ListAdapter rows = ((ListView) prefs.findViewById(android.R.id.list)).getAdapter();
        assertEquals("Language: Deutsch", rows.getItem(0));
        assertEquals("Accent: American", rows.getItem(1));
        assertEquals("Order: By number", rows.getItem(2));
        assertEquals("Words per lesson: 20", rows.getItem(3));
    }

    @Test
    public void dialogRowsKeepTheirCheckedAndDisabledState() {
        startMain();
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // Row 3 is words per lesson: position 5 gives 50 and position 2 gives 10.
        choose(openRow(prefs, 3), 5);
        assertEquals(50, Prefs.lim1);
        // the dialog opens again on the stored value and takes another
        choose(openRow(prefs, 3), 2);
        assertEquals(10, Prefs.lim1);

        // The assertions below treat the fourth argument as the checked position and the fifth as
        // a disabled one. The tag "2" is the order row's tag, and the choice ends up in
        // Prefs.order.
        Dialogs.instantiateList(0, "Order", new String[]{"a", "b", "c"}, 1, 0)
                .show(prefs.getSupportFragmentManager(), "2");
        idle();
        ListView list = ((AlertDialog) ((Dialogs) prefs.getSupportFragmentManager().findFragmentByTag("2")).getDialog()).getListView();
        assertTrue(item(list, 1).isChecked());
        assertFalse(item(list, 0).isEnabled());
        choose(list, 2);
        // Single choice: picking row 2 clears the check on row 1.
        assertFalse(item(list, 1).isChecked());
        assertSame(Prefs.ORDERQUERY[2], Prefs.order);

        // a list longer than the dialog, its checked row out of view
        String[] many = new String[40];
        Arrays.fill(many, "x");
        // Forty rows with row 39 checked, so the list opens scrolled away from row 0. Passing -1
        // disables none, so the click on row 0 succeeds once item() scrolls to it.
        Dialogs.instantiateList(0, "Order", many, 39, -1).show(prefs.getSupportFragmentManager(), "2");
        idle();
        choose(((AlertDialog) ((Dialogs) prefs.getSupportFragmentManager().findFragmentByTag("2")).getDialog()).getListView(), 0);
        assertSame(Prefs.ORDERQUERY[0], Prefs.order);
    }

    @Test
    public void updatePrefsSwitchesTheTablesAndIndicatorFontWithTheLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        Prefs.savePrefs(app, Prefs.PREFLANGCODE, "ru");
        // updatePrefs reads the stored language code and derives the table names, the database
        // file names and the indicator font from it.
        Prefs.getInstance().updatePrefs(app);
        assertEquals("Stats_ru", Prefs.tbstats);
        // ru uses the LCD typeface at size 26; de below uses the LED one at size 32.
        assertSame(Prefs.tfLCD, Prefs.tfLEDindicator);
        assertEquals(26, Prefs.ledFontSize, 0);

        Prefs.savePrefs(app, Prefs.PREFLANGCODE, "de");
        Prefs.getInstance().updatePrefs(app);
        assertEquals("Trans_de", Prefs.tbtrans);
        assertEquals("rep_de.db", Prefs.dbrep);
        assertSame(Prefs.tfLed, Prefs.tfLEDindicator);
        assertEquals(32, Prefs.ledFontSize, 0);

        // a language without tables keeps its code but reads the third language's tables
        Prefs.savePrefs(app, Prefs.PREFLANGCODE, "fr");
        Prefs.getInstance().updatePrefs(app);
        assertEquals("fr", Prefs.langcode);
        assertEquals("Trans_ru", Prefs.tbtrans);
        assertEquals("Stats_ru", Prefs.tbstats);
        assertEquals("tmp_ru.db", Prefs.dbtemp);
        assertEquals("rep_ru.db", Prefs.dbrep);
    }
}
