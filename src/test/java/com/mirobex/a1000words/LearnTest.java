/*
 * Drives the lessons through the screens, starting from MainActivity set to three words a lesson
 * by frequency. click and next follow the screen a click opened past any help screens, startTests
 * records each lesson word by id so spelling answers can be typed, finish answers the rest of a
 * test rightly and opens its results, and back hands the results screen's answer, through the ad
 * offer for "next", back to the test screen. The tests cover the card screen, the four tests
 * ending a lesson, repetition moving a word's stage, and adding, editing and deleting an own word
 * in the local database and the cloud.
 */
package com.mirobex.a1000words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.database.FirebaseDatabase;
import com.mirobex.flashcardcommon.DateHelper;
import com.mirobex.flashcardcommon.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Learning, the four tests and repetition, each started from MainActivity on learn_eng.db.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {
    /**
     * Rebuilt before each test.
     */
    MainActivity main;
    /**
     * Word by id, filled by startTests and read by finish to type spelling answers.
     */
    Map<Integer, String> words = new HashMap<>();

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the user's settings: three words a lesson, by frequency
        Prefs.savePrefs(main, Prefs.PREFLIMIT, "3");
        Prefs.savePrefs(main, Prefs.PREFORDER, "2");
        Prefs.getInstance().updatePrefs(main);
        // Idling for zero time runs pending work without moving the clock.
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // the next screen a screen opened, past the help screens over it
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Skips only intents whose helpID starts with "help"; any other intent, or null, is
        // returned.
        while (i != null && i.getStringExtra("helpID") != null && i.getStringExtra("helpID").startsWith("help")) {
            i = shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    static <T extends Activity> ActivityController<T> click(Activity a, int id, Class<T> cls) {
        a.findViewById(id).performClick();
        idle(0);
        Intent i = next(a);
        // Fails if the click opened a different screen than expected.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    ActivityController<TestingActivity> startTests(int button) {
        FlashCardsActivity cards = click(main, button, FlashCardsActivity.class).get();
        // Records the lesson's words before the tests start.
        for (FlashCard card : cards.cards) {
            words.put(card.getId(), card.getWord());
        }
        return click(cards, R.id.btTest, TestingActivity.class);
    }

    // the answer button that carries the shown question's id, or one that does not
    static View button(TestingActivity t, boolean right) {
        for (int id : new int[]{R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6}) {
            View b = t.findViewById(id);
            // Buttons carry word ids as tags; a right button's tag equals the shown question's id.
            if (((int) b.getTag() == t.questionID) == right) return b;
        }
        return null;
    }

    // answers the rest of the shown test rightly and opens its results
    ActivityController<ResultsActivity> finish(ActivityController<TestingActivity> c) {
        TestingActivity t = c.get();
        // Stops when the manager reports the end of the test, or after ten answers.
        for (int n = 0; n < 10 && !t.manager.isTestEnd(); n++) {
            if (t.testID == 4) {
                // Spelling takes the whole word at once; one second of clock lets the check and
                // the move on run.
                t.etSpell.setText(words.get(t.questionID));
                idle(1000);
            } else {
                button(t, true).performClick();
                // Test 2 needs 700 ms of clock before its next question.
                idle(t.testID == 2 ? 700 : 0);
            }
        }
        // Pausing and stopping mirrors the results screen covering the test, which is then built
        // from the test's next started intent.
        c.pause().stop();
        return Robolectric.buildActivity(ResultsActivity.class, next(t)).setup();
    }

    // results' button, through the ad offer for "next", back into the test screen
    static void back(ActivityController<TestingActivity> c, ActivityController<ResultsActivity> r, int button) {
        r.get().findViewById(button).performClick();
        // "Next" passes through the video offer: with no video its OK gives RESULT_OK, which the
        // results screen receives and finishes on.
        if (button == R.id.btNextTest) {
            Intent i = shadowOf(r.get()).getNextStartedActivity();
            HelpDlg ad = Robolectric.buildActivity(HelpDlg.class, i).setup().get();
            ad.findViewById(R.id.btHelpOk).performClick();
            shadowOf(r.get()).receiveResult(i, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        }
        assertTrue(r.get().isFinishing());
        // Hands the results screen's code and intent to the test screen as the answer to the
        // intent that opened results, then restarts it.
        shadowOf(c.get()).receiveResult(r.getIntent(), shadowOf(r.get()).getResultCode(), shadowOf(r.get()).getResultIntent());
        c.restart().resume();
        idle(0);
    }

    // drawn sizes come from real text measuring
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void learnShowsSizesSpeaksAndStartsTheTests() {
        FlashCardsActivity cards = click(main, R.id.btLearn, FlashCardsActivity.class).get();
        // By frequency the lesson holds the first three words, ids 1 to 3.
        assertEquals("[1 the этот, 2 be быть, 3 and и]", cards.cards.toString());
        assertEquals("the", text(cards, R.id.tvWordFr));

        // the drawn word and translation grow with A+ and shrink with A-
        TextView word = cards.findViewById(R.id.tvWordFr);
        TextView translation = cards.findViewById(R.id.tvTranslation);
        float wordSize = word.getTextSize();
        float translationSize = translation.getTextSize();
        // One A+ click sets the increase to 20 and stores it.
        shadowOf(cards).clickMenuItem(R.id.inc);
        idle(0);
        assertTrue(word.getTextSize() > wordSize);
        assertTrue(translation.getTextSize() > translationSize);
        assertEquals(20, Prefs.textinc);
        assertEquals("20", Prefs.readPrefs(cards, Prefs.PREFTEXTINC, ""));
        // Six A- clicks stop at MAXFONTDEC, so the text ends smaller than at the start.
        for (int i = 0; i < 6; i++) shadowOf(cards).clickMenuItem(R.id.dec);
        idle(0);
        assertEquals(Prefs.MAXFONTDEC, Prefs.textinc);
        assertTrue(word.getTextSize() < wordSize);
        assertTrue(translation.getTextSize() < translationSize);

        while (shadowOf(cards).getNextStartedService() != null) ;
        cards.findViewById(R.id.ivSticky).performClick();
        Intent speak = shadowOf(cards).getNextStartedService();
        assertEquals("action_speak_word", speak.getAction());

        cards.findViewById(R.id.btTest).performClick();
        Intent test = next(cards);
        assertEquals(TestingActivity.class.getName(), test.getComponent().getClassName());
        // The tests start at test 1 on the lesson table.
        assertEquals(1, test.getIntExtra("testID", 0));
        assertEquals(Prefs.dbtemp, test.getStringExtra(Prefs.DBNAME));
    }

    @Test
    public void fourTestsCountAndEndTheLesson() {
        ActivityController<TestingActivity> c = startTests(R.id.btLearn);
        TestingActivity t = c.get();
        // The word of the first question, answered wrongly next.
        int failed1 = t.questionID;
        button(t, false).performClick();
        assertEquals("Wrong: 1", text(t, R.id.tvWrong));
        // One wrong of three answered leaves 2.
        assertEquals("Left: 2", text(t, R.id.tvTotal));
        button(t, true).performClick();
        // After one wrong and one right the progress bar stands at 1.
        assertEquals(1, t.pb.getProgress());
        ActivityController<ResultsActivity> r = finish(c);
        // finish answers the last word rightly: 2 right, 1 wrong.
        assertEquals("2", text(r.get(), R.id.tvRightAnswers2));
        assertEquals("1", text(r.get(), R.id.tvWrongAnswers2));

        // repeat: the finished test is offered again and cleared
        back(c, r, R.id.btRepeatTest);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Still test 1 after the repeat.
        assertEquals(1, t.testID);
        back(c, finish(c), R.id.btNextTest);
        assertEquals(2, t.testID);
        // Test 2 hides the speak button.
        assertEquals(View.INVISIBLE, t.findViewById(R.id.ivSpeak).getVisibility());
        back(c, finish(c), R.id.btNextTest);
        assertEquals(3, t.testID);
        // Test 3's word text starts with "[".
        assertTrue(text(t, R.id.tvWord).startsWith("["));
        back(c, finish(c), R.id.btNextTest);

        // spelling: one free slip, the second costs the word; the hint shows the next letter
        assertEquals(4, t.testID);
        int failed4 = t.questionID;
        // The heart is the one free slip.
        assertEquals("\u2665", text(t, R.id.tvHeart));
        t.etSpell.setText("q");
        // The first wrong letter uses up the heart without counting a wrong answer.
        assertEquals("", text(t, R.id.tvHeart));
        assertEquals("Wrong: 0", text(t, R.id.tvWrong));
        t.etSpell.setText("");
        t.etSpell.setText("q");
        // A second wrong letter counts the word wrong.
        assertEquals("Wrong: 1", text(t, R.id.tvWrong));
        t.etSpell.setText("");
        t.findViewById(R.id.ivHint).performClick();
        // The hint toast shows the first letter of the failed word.
        assertEquals(words.get(failed4).substring(0, 1), ShadowToast.getTextOfLatestToast());
        r = finish(c);

        ResultsActivity res = r.get();
        assertEquals(View.VISIBLE, res.findViewById(R.id.btEndTest).getVisibility());
        // Only words right in all four tests are learnt: if the word failed in test 1 is also the
        // one failed in test 4 two pass, otherwise one.
        int passed = failed1 == failed4 ? 2 : 1;
        assertEquals(String.valueOf(passed), text(res, R.id.tvLearnedWords2));
        res.findViewById(R.id.btEndTest).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(res).getNextStartedActivity()).setup().get();
        assertEquals("Learnt: " + passed, text(home, R.id.tvLearnt));
        assertEquals("To repeat: 0", text(home, R.id.tvToRepeat));
        Cursor stats = DBWork.getTable(home, Prefs.DBMAIN, "SELECT * FROM " + Prefs.tbstats);
        // The rows left in stats are the lesson words not learnt, each at stage 1 dated tomorrow.
        assertEquals(3 - passed, stats.getCount());
        assertEquals(1, stats.getInt(stats.getColumnIndex("Stage")));
        assertTrue(DateHelper.isTomorrow(stats.getString(stats.getColumnIndex("Date"))));
    }

    @Test
    public void repetitionMovesTheStage() {
        // a word failed a day ago is due
        ContentValues cv = new ContentValues();
        cv.put("EngID", 2);
        cv.put("Stage", 1);
        cv.put("Date", DateHelper.getAddDate(new Date(), -1));
        DBWork.insertVal(main, Prefs.DBMAIN, Prefs.tbstats, cv);
        // onResume is called directly so MainActivity counts the new due row.
        main.onResume();
        assertEquals("To repeat: 1", text(main, R.id.tvToRepeat));
        assertTrue(main.findViewById(R.id.btRepeat).isEnabled());

        ActivityController<TestingActivity> c = startTests(R.id.btRepeat);
        TestingActivity t = c.get();
        assertEquals(main.getString(R.string.btRepeat), t.getTitle().toString());
        // The action bar's background is read through its private field to check the repetition
        // color.
        ColorDrawable bar = ReflectionHelpers.getField(
                t.findViewById(androidx.appcompat.R.id.action_bar_container), "mBackground");
        assertEquals(main.getResources().getColor(R.color.Reps), bar.getColor());
        // Tests 1 to 3 end through "next" and test 4 through finish and "end".
        for (int n = 1; n < 4; n++) back(c, finish(c), R.id.btNextTest);
        ResultsActivity res = finish(c).get();
        res.findViewById(R.id.btEndTest).performClick();

        Cursor stats = DBWork.getTable(main, Prefs.DBMAIN, "SELECT * FROM " + Prefs.tbstats);
        // The repeated word moves from stage 1 to 7, dated more than six days ahead.
        assertEquals(7, stats.getInt(stats.getColumnIndex("Stage")));
        assertTrue(DateHelper.convertDate(stats.getString(stats.getColumnIndex("Date"))).getTime()
                > DateHelper.convertDate(DateHelper.getAddDate(new Date(), 6)).getTime());
        assertEquals(0, DBWork.wordsLearnt(main));
        // Neither learnt nor due any more.
        assertEquals(0, DBWork.words2Repeat(main));
    }

    // the user's own words in the cloud, read back as the app reads them after a sign-in
    static String cloudWords() {
        // Stays null if the callback never runs while idling.
        final String[] got = {null};
        FirebaseHelper.getUserWords(new FirebaseHelper.ICloudWords() {
            @Override
            public void OnGetUserWords(ArrayList<FlashCard> list) {
                got[0] = list.toString();
            }
        });
        idle(0);
        return got[0];
    }

    // types as a keyboard does, a letter at a time, over what the box held
    static void type(EditText box, String text) {
        box.requestFocus();
        // The cursor goes to the end so deleteSurroundingText removes everything before it,
        // clearing the box.
        box.setSelection(box.length());
        InputConnection keyboard = box.onCreateInputConnection(new EditorInfo());
        keyboard.deleteSurroundingText(box.length(), 0);
        for (int i = 0; i < text.length(); i++) {
            // Each letter is committed and the looper idled, so text watchers react to every
            // keystroke as on a device.
            keyboard.commitText(text.substring(i, i + 1), 1);
            idle(0);
        }
    }

    @Test
    public void ownWordIsAddedEditedAndDeleted() {
        // Empty cloud and a signed-in user "123" before MainActivity is rebuilt.
        FirebaseDatabase.getInstance().getReference().removeValue();
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "123"));
        Profile.setCurrentProfile(new Profile("123", "Ann", "Lee"));
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(0);
            ActivityController<FlashCardsActivity> c = click(main, R.id.btOwn, FlashCardsActivity.class);
            FlashCardsActivity fc = c.get();
            // The own-words screen opens on one blank card and hides the test button.
            assertEquals(1, fc.cards.size());
            assertEquals(View.GONE, fc.findViewById(R.id.btTest).getVisibility());
            EditText word = fc.findViewById(R.id.etWord);
            EditText trans = fc.findViewById(R.id.etTranslation);
            assertEquals(View.VISIBLE, word.getVisibility());
            type(word, "people");
            // A word already in the app's list turns red and stops paging.
            assertEquals(0xffff0000, word.getCurrentTextColor());
            assertFalse(fc.pagerEnabled);
            type(word, "zebrafish");
            // A new word is black again.
            assertEquals(0xff000000, word.getCurrentTextColor());
            type(trans, "данио-рерио");
            // a blank card for the next word, the edited one left as it is
            assertEquals(2, fc.cards.size());
            ((Spinner) fc.findViewById(R.id.spintype)).setSelection(0);
            // The spinner's first type is noun; the edit menu item saves the card and shows it.
            shadowOf(fc).clickMenuItem(R.id.edit);
            idle(0);
            assertEquals("zebrafish", text(fc, R.id.tvWordFr));
            assertEquals("noun", text(fc, R.id.tvType));
            int id = DBWork.findWord(fc, "zebrafish");
            assertTrue(id > 1000);
            assertEquals("[" + id + " zebrafish данио-рерио]", DBWork.getWordList(fc, Prefs.DBMAIN, "" + id).toString());
            // The card is saved both locally and in the cloud.
            assertEquals("[" + id + " zebrafish данио-рерио]", cloudWords());
            // onResume is called directly so MainActivity counts the new own word.
            main.onResume();
            assertEquals("My words: 1", text(main, R.id.tvOwn));

            // edited, and saved on leaving the screen
            shadowOf(fc).clickMenuItem(R.id.edit);
            type(trans, "данио");
            // Leaving the screen saves the pending edit.
            c.pause();
            assertEquals("[" + id + " zebrafish данио]", DBWork.getWordList(fc, Prefs.DBMAIN, "" + id).toString());
            assertEquals("[" + id + " zebrafish данио]", cloudWords());
            c.resume();

            shadowOf(fc).clickMenuItem(R.id.edit);
            // renamed to a word already in the list: refused, and the card stays as stored
            shadowOf(fc).clickMenuItem(R.id.edit);
            type(word, "people");
            shadowOf(fc).clickMenuItem(R.id.edit);
            // The rename is refused with a toast naming the word.
            assertEquals("Saving failed, word \"people\" already in the list ", ShadowToast.getTextOfLatestToast());
            assertEquals("zebrafish", text(fc, R.id.tvWordFr));
            assertEquals("[" + id + " zebrafish данио]", cloudWords());
            // Deleting removes the word locally and from the cloud.
            shadowOf(fc).clickMenuItem(R.id.delete);
            assertEquals(-1, DBWork.findWord(fc, "zebrafish"));
            assertEquals("[]", cloudWords());
            main.onResume();
            assertEquals("My words: 0", text(main, R.id.tvOwn));
        } finally {
            // Signs out in finally so no other test starts with this user.
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
            User.getInstance().logOut();
        }
    }
}
