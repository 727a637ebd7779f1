/*
 * Tests of the rules under the lessons without going through the screens: TestResultManager moving
 * repeated words through the stages at the end of a test, a test counted as started or finished by
 * how many of its words are marked, and DBWork.saveCard inserting, updating or refusing own cards.
 * setUp stores the defaults, then a limit of three words and order "2", and updatePrefs must come
 * last so the in-memory settings take the new values. due writes a stats row dated yesterday so
 * the word is due for repetition, and stat reads a word's stage and date back.
 */
package com.mirobex.a1000words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mirobex.flashcardcommon.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * The rules under the lesson: test progress, the repetition stages, saving own cards.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnRulesTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Defaults first, overrides after, then updatePrefs to load them.
        Prefs.getInstance().saveDefaults(ctx);
        Prefs.savePrefs(ctx, Prefs.PREFLIMIT, "3");
        Prefs.savePrefs(ctx, Prefs.PREFORDER, "2");
        Prefs.getInstance().updatePrefs(ctx);
    }

    void due(int engID, int stage) {
        ContentValues cv = new ContentValues();
        cv.put("EngID", engID);
        cv.put("Stage", stage);
        cv.put("Date", DateHelper.getAddDate(new Date(), -1));
        // The date is one day back, so the word counts as due.
        DBWork.insertVal(ctx, Prefs.DBMAIN, Prefs.tbstats, cv);
    }

    Cursor stat(int engID) {
        // The id is concatenated into the query; only ints are passed.
        return DBWork.getTable(ctx, Prefs.DBMAIN, "SELECT Stage, Date FROM " + Prefs.tbstats + " WHERE EngID = " + engID);
    }

    @Test
    public void endTestsMovesPassedWordsOneStage() {
        due(1, 1);
        due(2, 7);
        due(3, 30);
        due(4, 1);
        // Read straight off the returned cursor, which getTable leaves on the first row.
        String failedDate = stat(4).getString(1);
        // The four due words form the repetition set.
        assertEquals(4, DBWork.getCardsList(ctx, Prefs.dbrep, null).size());
        TestResultManager manager = new TestResultManager(ctx, Prefs.dbrep, 1);
        // Words 1 to 3 pass test 1 and word 4 fails it.
        for (int id = 1; id <= 3; id++) manager.rightAnswer(id);
        manager.wrongAnswer(4);
        manager.endTests();

        // Each passed word moves one stage, 1 to 7, 7 to 30 and 30 to 365, with its next date in
        // the future.
        assertEquals(7, stat(1).getInt(0));
        assertTrue(DateHelper.convertDate(stat(1).getString(1)).after(new Date()));
        assertEquals(30, stat(2).getInt(0));
        assertEquals(365, stat(3).getInt(0));
        // The failed word keeps stage 1 and its old date.
        assertEquals(1, stat(4).getInt(0));
        assertEquals(failedDate, stat(4).getString(1));
        // past the last stage the word counts as learnt
        assertEquals(1, DBWork.wordsLearnt(ctx));
        // Word 3, past the last stage, is marked skipped.
        assertTrue(DBWork.skipped(ctx, 3));
        // the repetition set is dropped, to be built again from what is due next
        assertEquals(-1, DBWork.getRecDbhelp(ctx, Prefs.dbrep));
        // Only word 4, still dated yesterday, is due again.
        assertEquals(1, DBWork.words2Repeat(ctx));
    }

    @Test
    public void testIsStartedWhileMarkedPartlyAndFinishedWhenAllAre() {
        // The lesson holds three words, from the limit of three.
        assertEquals(3, DBWork.getCardsList(ctx, Prefs.dbtemp, null).size());
        // Before any answer test 1 is neither started nor finished.
        assertEquals(0, TestResultManager.testStarted(ctx, Prefs.dbtemp, 1));
        assertEquals(0, TestResultManager.testFinished(ctx, Prefs.dbtemp, 1));
        TestResultManager manager = new TestResultManager(ctx, Prefs.dbtemp, 1);
        manager.rightAnswer(1);
        // One of three words marked: started 1, finished 0.
        assertEquals(1, TestResultManager.testStarted(ctx, Prefs.dbtemp, 1));
        assertEquals(0, TestResultManager.testFinished(ctx, Prefs.dbtemp, 1));
        manager.wrongAnswer(2);
        manager.rightAnswer(3);
        // All three marked: started 0, finished 1, yet only test 1 of the series is done.
        assertEquals(0, TestResultManager.testStarted(ctx, Prefs.dbtemp, 1));
        assertEquals(1, TestResultManager.testFinished(ctx, Prefs.dbtemp, 1));
        assertFalse(TestResultManager.allTestsCompleted(ctx, Prefs.dbtemp));

        // the cards start the series at the first test not finished
        FlashCardsActivity cards = Robolectric.buildActivity(FlashCardsActivity.class,
                new android.content.Intent(ctx, FlashCardsActivity.class).putExtra(Prefs.DBNAME, Prefs.dbtemp)).setup().get();
        cards.findViewById(R.id.btTest).performClick();
        // Test 1 is finished, so the cards open test 2.
        assertEquals(2, LearnTest.next(cards).getIntExtra("testID", 0));
    }

    static FlashCard card(int id, String word, String translation) {
        // Starts from the template card, then sets id, word, translation and type; id -1 marks a
        // new card.
        FlashCard card = FlashCard.templateCard();
        card.setId(id);
        card.setWord(word);
        card.setTranslation1(translation);
        card.setType("noun");
        return card;
    }

    @Test
    public void saveCardInsertsAddsATranslationUpdatesOrRefuses() {
        // A new own word gets an id above 1000.
        int id = DBWork.saveCard(ctx, card(-1, "zebrafish", "данио"));
        assertTrue(id > 1000);
        assertEquals(1, DBWork.countMyOwn(ctx));
        // a word of the app, or a card renamed to one, is refused
        assertEquals(-1, DBWork.saveCard(ctx, card(-1, "people", "люди")));
        assertEquals(-1, DBWork.saveCard(ctx, card(id, "people", "люди")));
        assertEquals(1, DBWork.countMyOwn(ctx));

        // an own word in the lesson is changed there too
        Prefs.ownFilter = FlashCard.OWN;
        // With ownFilter set to OWN the lesson list holds the own word.
        assertEquals("[" + id + " zebrafish данио]", DBWork.getCardsList(ctx, Prefs.dbtemp, null).toString());
        // Saving under the same id returns that id and changes the translation in Words and in the
        // lesson.
        assertEquals(id, DBWork.saveCard(ctx, card(id, "zebrafish", "рыбка")));
        assertEquals("[" + id + " zebrafish рыбка]", DBWork.getWordList(ctx, Prefs.DBMAIN, "" + id).toString());
        assertEquals("[" + id + " zebrafish рыбка]", DBWork.getCardsList(ctx, Prefs.dbtemp, null).toString());

        // the same word in another language gets only its translation
        Prefs.savePrefs(ctx, Prefs.PREFLANGCODE, "uk");
        // Loads the switched language into the in-memory settings before the next save.
        Prefs.getInstance().updatePrefs(ctx);
        // The same word saved in another language returns the existing id and only adds that
        // language's translation.
        assertEquals(id, DBWork.saveCard(ctx, card(-1, "zebrafish", "даніо")));
        assertEquals("[" + id + " zebrafish даніо]", DBWork.getWordList(ctx, Prefs.DBMAIN, "" + id).toString());
        // Words still has 1001 rows, so no second row was added.
        assertEquals(1001, DBWork.getRecCount(ctx, Prefs.DBMAIN, "SELECT * FROM Words"));
    }
}
