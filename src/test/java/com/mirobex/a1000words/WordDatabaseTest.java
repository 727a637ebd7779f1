/*
 * Robolectric tests that check the bundled word database through DBWork and Test. The first test
 * checks each language code in R.array.langcode: it expects 1000 cards, each with a word, a
 * non-blank first translation and a type listed in R.array.type. The second test checks quiz kinds
 * 1 to 4: each must give a question with six answers, of which exactly one passes checkAnswer.
 */
package com.mirobex.a1000words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {

    /**
     * The Robolectric application, used by both tests for resources and database access.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyLanguageHasTheThousandWordsWithTranslationAndType() {
        List<String> types = Arrays.asList(context.getResources().getStringArray(R.array.type));
        for (String lang : context.getResources().getStringArray(R.array.langcode)) {
            // DBWork reads its table names from these static Prefs fields, so they are switched
            // before each language's query. The values set for the last language stay in place
            // after the loop.
            Prefs.tbtrans = Prefs.TBTRANS_ + lang;
            Prefs.tbstats = Prefs.TBSTAT_ + lang;
            ArrayList<FlashCard> cards = DBWork.getCardsList(context, Prefs.DBMAIN, null);
            assertEquals(lang, 1000, cards.size());
            for (FlashCard card : cards) {
                assertFalse(lang + card, card.getWord().isEmpty() || card.getTranslation1().trim().isEmpty());
                assertTrue(card.getType(), types.contains(card.getType()));
            }
            assertEquals(1000, DBWork.words2Learn(context));
        }
        // a language with no table of its own has nothing learnt
        assertTrue(DBWork.listLearnt(context, "en").isEmpty());
    }

    @Test
    public void aQuizQuestionOfEachKindComesFromTheWordDatabase() {
        Prefs.tbtrans = "Trans_de";
        // Each testID from 1 to 4 is built for question 999 against the Trans_de table set just
        // above.
        for (int testID = 1; testID <= 4; testID++) {
            com.mirobex.a1000words.Test test = new com.mirobex.a1000words.Test(context, testID, Prefs.DBMAIN, 999);
            assertEquals(999, test.getQuestionID());
            assertFalse(test.getQuestion().isEmpty());
            ArrayList<Map<String, String>> answers = test.getAnswersArray();
            assertEquals(6, answers.size());
            int right = 0;
            for (Map<String, String> answer : answers) {
                // Every answerID is put to checkAnswer, so exactly one of the six must be
                // accepted.
                if (test.checkAnswer(Integer.parseInt(answer.get("answerID")))) right++;
            }
            assertEquals(1, right);
            test.closeTest();
        }
    }
}
