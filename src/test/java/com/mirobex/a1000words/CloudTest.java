/*
 * Robolectric tests of the flows that write to and read from the Firebase database: a 100-question
 * quiz through results and the leaderboard, the five-minute quiz limit, leaderboard order with the
 * user's own rank, and sign-in restoring own words and learnt marks. reset runs before each test
 * and leaves the database empty and the user signed out. signIn puts a token and profile for user
 * id "123" in place, so it must run before MainActivity is built. open clicks a button and skips
 * any HelpDlg screens started on the way, and cloud reads one database path by idling the main
 * looper until the listener has answered.
 */
package com.mirobex.a1000words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mirobex.flashcardcommon.Leader;
import com.mirobex.flashcardcommon.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Before
    public void reset() {
        // Clears the whole database so leaders and user nodes written by one test never show up in
        // another.
        FirebaseDatabase.getInstance().getReference().removeValue();
        LoginManager.getInstance().logOut();
        // Clears the in-memory profile too, since the User instance is shared across tests.
        User.getInstance().logOut();
        // what a device does with the manifest's provider at start; Robolectric leaves it out
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void quizOfHundredAnswersGoesToResultsAndLeaderboard() {
        // Signed in before MainActivity is built, so the quiz's score is saved under id "123".
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuizActivity quiz = (QuizActivity) open(main, R.id.btQuiz);
        // Collects the test ids met during the quiz; add returns true only the first time an id is
        // seen.
        Set<Integer> kinds = new HashSet<>();
        int[] buttons = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6};
        for (int n = 0; n < 100; n++) {
            // the quiz clock is the wall clock: the last answer comes 250 s after the start
            if (n == 99) quiz.manager.setStartTime(System.currentTimeMillis() - 250000);
            // Every fourth answer is wrong: n = 0, 4, ..., 96 gives 25 wrong and 75 right out of
            // 100.
            boolean right = n % 4 != 0;
            // The hint is tried once, on the first spelling question (test id 4), and must show
            // the answer hint as a toast.
            if (kinds.add(quiz.testID) && quiz.testID == 4) {
                quiz.findViewById(R.id.ivHint).performClick();
                assertEquals(quiz.answerHint, ShadowToast.getTextOfLatestToast());
            }
            if (quiz.testID == 4 && right) {
                // Types the shortest accepted answer, lowercased; an entry from answerArray
                // replaces answerLower only when it is shorter.
                String word = quiz.answerLower;
                for (String a : quiz.answerArray) if (a.length() < word.length()) word = a.toLowerCase();
                // Appending one character at a time makes the spelling box see each letter as
                // typed.
                for (char c : word.toCharArray()) quiz.etSpell.append(String.valueOf(c));
            } else if (quiz.testID == 4) {
                // A spelling question meant to fail is skipped, which counts as wrong.
                quiz.findViewById(R.id.ivSkip).performClick();
            } else {
                // Clicks the first answer button whose tag checkAnswer judges as wanted: right or
                // wrong.
                for (int id : buttons) {
                    View b = quiz.findViewById(id);
                    if (quiz.test.checkAnswer((Integer) b.getTag()) == right) {
                        b.performClick();
                        break;
                    }
                }
            }
            // One second of clock lets the delayed move to the next question run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After two answers, n = 0 wrong and n = 1 right, the counters read 1, 1 and 98 left,
            // and the progress bar stands at 6.
            if (n == 1) {
                assertEquals("Right: 1", text(quiz, R.id.tvRight));
                assertEquals("Wrong: 1", text(quiz, R.id.tvWrong));
                assertEquals("Left: 98", text(quiz, R.id.tvTotal));
                assertTrue(quiz.manager.getScore() > 0);
                assertEquals("Score: " + quiz.manager.getScore(), text(quiz, R.id.tvScore));
                assertEquals(6, quiz.pb.getProgress());
            }
        }
        // All four kinds of test appeared across the 100 questions.
        assertEquals(4, kinds.size());
        // The quiz's last started screen is the results, built here from that intent.
        Activity results = Robolectric.buildActivity(ResultsActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        assertEquals("75", text(results, R.id.tvRightAnswers2));
        assertEquals("25", text(results, R.id.tvWrongAnswers2));
        // The time is read back from the saved leader entry under the signed-in id "123".
        long time = (Long) cloud("leaders/123/time");
        // The start was set 250 s back before the last answer and one more second passes, so about
        // 251 s; the range leaves slack.
        assertTrue(time >= 200 && time <= 300);
        // The bonus is 300 minus the seconds used, e.g. 251 s gives 49.
        assertEquals(String.valueOf(300 - time), text(results, R.id.tvTimeBonus2));
        assertEquals(String.valueOf(quiz.manager.getScore()), text(results, R.id.tvLearnedWords2));
        assertEquals(View.VISIBLE, results.findViewById(R.id.btWrong).getVisibility());
        results.findViewById(R.id.btWrong).performClick();
        Intent wrong = shadowOf(results).getNextStartedActivity();
        // The "failed" extra lists the wrong words' ids separated by commas, one per wrong answer:
        // 25.
        assertEquals(25, wrong.getStringExtra("failed").split(",").length);
        // the wrong words are listed with their translations
        ListView words = Robolectric.buildActivity(WordListActivity.class, wrong).setup().get().findViewById(android.R.id.list);
        // The first row of the list of wrong words.
        View row = words.getAdapter().getView(0, null, words);
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().length() > 0);
        // the score is on the leaderboard, the user's own row on top
        ListView board = open(main, R.id.btLeaders).findViewById(R.id.leader);
        View own = board.getAdapter().getView(0, null, board);
        // The leaderboard's first row is the user's own and shows the quiz score.
        assertEquals(String.valueOf(quiz.manager.getScore()), ((TextView) own.findViewById(R.id.tvScore)).getText().toString());
        // The own row's name is drawn in the highlight color.
        assertEquals(0xffff0000, ((TextView) own.findViewById(R.id.tvLeaderName)).getCurrentTextColor());
    }

    @Test
    public void quizEndsAfterFiveMinutes() {
        // Not signed in here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the help screen is shown over a first quiz
        ActivityController<QuizActivity> c = Robolectric.buildActivity(QuizActivity.class, open(main, R.id.btQuiz, null)).setup();
        QuizActivity quiz = c.get();
        // Pausing and resuming once matches the quiz coming back from the help screen over it.
        c.pause().resume();
        while (shadowOf(quiz).getNextStartedActivity() != null) ;
        // A start 301 s back is past the 300 s limit.
        quiz.manager.setStartTime(System.currentTimeMillis() - 301000);
        // One second of clock lets the quiz timer tick and end the quiz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent shown = shadowOf(quiz).getNextStartedActivity();
        Activity results = Robolectric.buildActivity(ResultsActivity.class, shown).setup().get();
        // No answers were given, and with 300 s or more used the bonus is 0.
        assertEquals("0", text(results, R.id.tvRightAnswers2));
        assertEquals("0", text(results, R.id.tvTimeBonus2));
        // one result, kept through the pause under the results screen
        c.pause().resume();
        // A second pause and resume while the results are showing, plus two seconds of clock, must
        // not start a second results screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(quiz).getNextStartedActivity());
        // back from the results closes the quiz
        assertFalse(quiz.isFinishing());
        // Coming back from the results with RESULT_CANCELED closes the quiz.
        shadowOf(quiz).receiveResult(shown, Activity.RESULT_CANCELED, null);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void leaderboardShowsTheTopByScoreAndOwnRankBelowIt() {
        // 201 players beat the user's 40 points; the first two tie on 500, the quicker one first
        for (int i = 0; i < 201; i++) {
            // Each player's id is made the current user's before its score is saved.
            User.getInstance().setFacebookUserID("p" + i);
            // Scores: players 0 and 1 get 500, the rest 100 + i, so player 200 gets 300; times are
            // 280 - i, so player 1 (279) ranks before player 0 (280), and only player 200 has the
            // pl_PL locale.
            FirebaseHelper.saveScore(new Leader("Lee", "Bob" + i, "p" + i, 50, i < 2 ? 500 : 100 + i, 280 - i, i == 200 ? "pl_PL" : "uk_ua"));
        }
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved after signIn, under the user's id "123", with 40 points, below all 201 players.
        FirebaseHelper.saveScore(new Leader("Lee", "Ann", "123", 10, 40, 250, "en_us"));
        ListView board = open(main, R.id.btLeaders).findViewById(R.id.leader);
        // 202 players in all; the list holds the top 200, which leaves out player 2 with 102, plus
        // one row for the user's own rank.
        assertEquals(201, board.getAdapter().getCount());
        // Expected rank, name and score of rows 0, 1, 2 and 200; the last is the user's row at
        // rank 202.
        String[][] rows = {{"1", "Bob1", "500"}, {"2", "Bob0", "500"}, {"3", "Bob200", "300"}, {"202", "Ann", "40"}};
        int[] at = {0, 1, 2, 200};
        for (int r = 0; r < 4; r++) {
            View row = board.getAdapter().getView(at[r], null, board);
            int[] ids = {R.id.tvleaderID, R.id.tvLeaderName, R.id.tvScore};
            for (int c = 0; c < 3; c++) assertEquals(rows[r][c], ((TextView) row.findViewById(ids[c])).getText().toString());
            // Only the user's own row uses the highlight color; the others use leadercolor.
            assertEquals(r == 3 ? 0xffff0000 : main.getColor(R.color.leadercolor), ((TextView) row.findViewById(R.id.tvLeaderName)).getCurrentTextColor());
            // The flag follows the locale's country in any case: en_us gives us, pl_PL gives pl,
            // uk_ua gives ua.
            assertEquals(r == 3 ? R.drawable.us : r == 2 ? R.drawable.pl : R.drawable.ua, drawable(row, R.id.ivFlag));
            // No picture is loaded, so every row keeps the fb_deafault drawable.
            assertEquals(R.drawable.fb_deafault, drawable(row, R.id.ivPic));
        }
    }

    @Test
    public void signInBringsBackOwnWordsAndLearntMarks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account property is set only around the login click and cleared in finally, so no
        // later test sees it.
        System.setProperty("facebook.account", "123;Ann;Lee;ann@example.com");
        try {
            main.findViewById(R.id.btLogin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("facebook.account");
        }
        assertEquals("Log out", text(main, R.id.btLogin));
        // Signing in writes the account's email under users/123/info.
        assertEquals("ann@example.com", cloud("users/123/info/email"));
        // what this user keeps in the cloud: an own word and the words learnt in two test series
        FlashCard card = new FlashCard();
        card.setWord("zebra");
        card.setTranslation1("зебра");
        card.setType("noun");
        // Marks the card as the user's own word.
        card.setOwn(FlashCard.OWN);
        FirebaseHelper.saveUserWord(card);
        // a word with a character that database keys may not hold
        FlashCard speed = LearnRulesTest.card(-1, "km/h", "км/год");
        FirebaseHelper.saveUserWord(speed);
        // Two test series save learnt ids 5, 7 and then 7, 9; idling after each lets its write
        // finish before the next begins.
        FirebaseHelper.saveUserResults(2, Arrays.asList(5L, 7L), true);
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseHelper.saveUserResults(3, Arrays.asList(7L, 9L), true);
        shadowOf(Looper.getMainLooper()).idle();
        // The two saves merge into one list with 7 kept once: "5, 7, 9".
        assertEquals("5, 7, 9", cloud("users/123/" + FirebaseHelper.LEARNED_NODE_SUFFIX + Prefs.langcode + "/id"));
        // A second click logs out and clears the learnt count shown.
        main.findViewById(R.id.btLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Log in", text(main, R.id.btLogin));
        assertEquals("Learnt: 0", text(main, R.id.tvLearnt));

        // the next start finds the sign-in kept and restores from the cloud
        signIn();
        // The restored session loads the three learnt ids and both own words back from the cloud.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Learnt: 3", text(again, R.id.tvLearnt));
        assertEquals("My words: 2", text(again, R.id.tvOwn));
        // The own word with a slash is back in the local database with an own-word id above 1000.
        assertTrue(DBWork.findWord(again, "km/h") > 1000);
        Intent share = open(again, R.id.btShare, null);
        // Sharing opens a chooser whose wrapped intent carries the shareLink text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(again.getString(R.string.shareLink),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Sets the static current token and profile for id "123"; a screen built afterwards sees the
     * user as signed in.
     */
    static void signIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "123"));
        Profile.setCurrentProfile(new Profile("123", "Ann", "Lee"));
    }

    static int drawable(View row, int id) {
        // The resource id the row's image drawable was created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // Clicks a button and starts the screen it opens, past the help screens shown on the way.
    static Activity open(Activity from, int button) {
        Intent i = open(from, button, null);
        try {
            // Loads the class named by the intent's component and builds that screen with the
            // intent; an unknown class fails the test.
            Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            // Runs what the new screen posted during setup before it is returned.
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent open(Activity from, int button, Intent i) {
        // Idles first so work pending on from finishes before the click. The click must start at
        // least one screen other than HelpDlg; an intent with no component, such as a chooser,
        // ends the loop at once. The intent argument is overwritten by the first queued intent.
        shadowOf(Looper.getMainLooper()).idle();
        from.findViewById(button).performClick();
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i.getComponent() != null && i.getComponent().getClassName().equals(HelpDlg.class.getName()));
        return i;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Object cloud(String path) {
        // An array, since the anonymous listener can only write to an effectively final variable.
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling lets the single-value listener answer before the value is returned; if it never
        // does, or cancels, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }
}
