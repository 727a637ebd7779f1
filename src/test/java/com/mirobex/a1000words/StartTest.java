/*
 * Robolectric test that the first launch of MainActivity leaves the main word database file in
 * place, sets the ADSTATE preference to "true", shows 1000 new words with nothing learnt or due,
 * keeps the repeat button disabled and starts HelpDlg.
 */
package com.mirobex.a1000words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallCopiesTheDatabaseAndShowsTheCounts() {
        // setup() takes the activity through create, start, resume and visible before the test
        // reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so their results can be seen
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getDatabasePath(Prefs.DBMAIN).exists());
        assertEquals("true", Prefs.readPrefs(activity, Prefs.ADSTATE, ""));
        assertEquals("New words: 1000", ((TextView) activity.findViewById(R.id.tvToLearn)).getText().toString());
        assertEquals("Learnt: 0", ((TextView) activity.findViewById(R.id.tvLearnt)).getText().toString());
        assertEquals("To repeat: 0", ((TextView) activity.findViewById(R.id.tvToRepeat)).getText().toString());
        assertFalse(activity.findViewById(R.id.btRepeat).isEnabled());
        // the first help screen opens over the start screen
        assertEquals(HelpDlg.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
