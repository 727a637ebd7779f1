/*
 * Runs one quiz session over a word list. onCreate takes the test number and database name from
 * the intent, or restores the saved TestResultManager. onResume then either offers to clear an
 * already finished test or builds a Test through initTest. Answer taps and typed spelling both end
 * in rightAnswer or wrongAnswer, which report to the manager and refresh the counters. Test
 * numbers change the screen: 2 hides the speaker, 3 keeps mixed case, and 4 swaps the six answer
 * buttons for a text field, a hint button and a hearts counter. When no next question remains,
 * testComplete hands the manager to ResultsActivity, whose result repeats the test, advances to
 * the next one or closes the screen.
 */
package com.mirobex.a1000words;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirobex.flashcardcommon.Shaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@SuppressWarnings("Duplicates")
public class TestingActivity extends ActivityTemplate {
    /**
     * Test number that selects the screen variant in initView and the speech rules in getQuestion
     * and answerClick; onActivityResult keeps it between 1 and Prefs.TESTSNUM.
     */
    int testID;
    Test test;
    int questionID;
    /**
     * Database name from the Prefs.DBNAME extra; it is passed to Test, DBWork and
     * TestResultManager, and when it equals Prefs.dbrep the bar color and title switch to the
     * repeat variant.
     */
    String dbhelp;
    TextView tvQuestion;
    ImageView ivHint, ivSpeak, ivGreen, ivRed;
    ConstraintLayout lQuestion, lAnswer;
    TestResultManager manager;
    ProgressBar pb;
    TextView tvQuestion2;
    /**
     * Codes read from the "bt" extra that ResultsActivity returns; onActivityResult compares only
     * against NEXT, so any other value with RESULT_OK restarts the same test.
     */
    final int REPEAT = 1;
    final int NEXT = 2;
    final int END = 3;
    EditText etSpell;
    /**
     * Lowercased first element of test.getWord for the current question, set in getQuestion; the
     * spelling watcher matches typed text against it, and the hint shows a prefix of it.
     */
    String answerLower = "nil";
    /**
     * Hint prefix length, one more than the correctly typed prefix so the hint reveals the next
     * letter; for example, with answer "house" and "ho" typed it is 3 and the hint shows "hou".
     */
    int correctSize = 1;
    /**
     * Wrong keystrokes still allowed in the spelling test, shown as hearts; getQuestion resets it
     * for each question and wrongAnswer drops it to 0.
     */
    int spellFailAllowed = Prefs.FAILALLOWED;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.Test));

        Prefs.showHelp(getApplicationContext(), Prefs.PREFHELP3);

        lAnswer = findViewById(R.id.llanswer);
        lQuestion = findViewById(R.id.lQuestion);
        tvQuestion = findViewById(R.id.tvWord);
        tvQuestion2 = findViewById(R.id.tvWord2);
        ivHint = findViewById(R.id.ivHint);
        ivSpeak = findViewById(R.id.ivSpeak);
        ivRed = findViewById(R.id.ivRed);
        ivGreen = findViewById(R.id.ivGreen);
        etSpell = findViewById(R.id.etSpell);
        pb = findViewById(R.id.pbTest);
        ivHint.setOnTouchListener(onTouchListener);
        ivSpeak.setOnTouchListener(onTouchListener);

        etSpell.addTextChangedListener(textWatcher);

        Intent i = getIntent();
        testID = i.getIntExtra("testID", 0);
        dbhelp = i.getStringExtra(Prefs.DBNAME);
        if (dbhelp != null && dbhelp.equals(Prefs.dbrep)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Reps)));
            }
            setTitle(R.string.btRepeat);
        }

        // On recreation, the manager's saved test ID wins over the intent's, because NEXT may have
        // moved the session to another test.
        if (savedInstanceState != null) {
            questionID = savedInstanceState.getInt("questionID");
            manager = savedInstanceState.getParcelable("manager");
            manager.setContext(getApplicationContext());
            testID = manager.getTestID();
        } else {
            // A fresh session starts its clock here, and onActivityResult restarts it for each
            // repeated or following test.
            manager = new TestResultManager(this, dbhelp, testID);
            manager.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when ResultsActivity returns, before onResume, which then rebuilds the screen for
        // the chosen testID with questionID 0.
        if (resultCode == RESULT_OK) {
            int bt = data.getIntExtra("bt", 0);
            if (bt == NEXT) {
                // move on to the next test that is not yet finished
                int n = 1;
                // Steps through at most three following tests and stops at the first one whose
                // testFinished is not 1. It wraps from Prefs.TESTSNUM back to 1. For example, from
                // test t with t+1 finished and t+2 not, n goes 1→2→4 and the loop stops at t+2. If
                // all three are finished, the third one stays selected and onResume shows the
                // clear dialog.
                while (n < 4) {
                    if (testID < Prefs.TESTSNUM) {
                        testID = testID + 1;
                    } else {
                        testID = 1;
                    }
                    manager.setTestID(testID);
                    if (manager.testFinished() == 1) {
                        n++;
                    } else {
                        n = 4;
                    }
                }
            }
            questionID = 0;
            manager.setStartTime(System.currentTimeMillis());
            manager.setEndTime(0);
            manager.setCntRight(0);
            manager.setCntWrong(0);
        } else {
            // Any result other than RESULT_OK, such as backing out of the results screen, closes
            // this activity too.
            finish();
        }
    }

    /**
     * Closes the previous Test before opening another, so a restart or switch keeps only one open.
     * The view reset runs before the question is filled in.
     */
    private void initTest() {
        if (test != null) {
            test.closeTest();
        }
        test = new Test(this, testID, dbhelp, questionID);
        initView();
        getQuestion();
        getAnswers();
        manager.setTestID(testID);
        // Max counts both questions still in the test and those already answered, so a restored
        // session resumes partway. For example, 8 in the test with 2 right and 1 wrong gives a max
        // of 11 and progress 3.
        pb.setMax(test.getTestSize() + manager.getCntRight() + manager.getCntWrong());
        pb.setProgress(manager.getCntRight() + manager.getCntWrong());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("questionID", questionID);
        savedInstanceState.putParcelable("manager", manager);
    }

    /**
     * Puts every shared view back to its default first, because the same activity moves between
     * test types and would otherwise keep the previous test's visibility and fonts.
     */
    private void initView() {
        etSpell.setVisibility(View.GONE);
        lAnswer.setVisibility(View.VISIBLE);
        tvQuestion.setAllCaps(true);
        updateLives();
        updateTestStats();

        if (Prefs.ttsenabled) {
            ivSpeak.setVisibility(View.VISIBLE);
        }
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
        if (!Prefs.regfont) {
            tvQuestion.setTypeface(Prefs.tfLEDindicator);
            tvQuestion2.setTypeface(Prefs.tfLEDindicator);
        }
        ivHint.setVisibility(View.GONE);

        // Test 2 hides the speaker, test 3 uses another font and mixed case, and test 4 is the
        // spelling mode with the keyboard forced open. Test 1 keeps the defaults.
        switch (testID) {
            case 2:
                ivSpeak.setVisibility(View.INVISIBLE);
                break;
            case 3:
                if (!Prefs.regfont) {
                    tvQuestion.setTypeface(Prefs.tfLed);
                    tvQuestion2.setTypeface(Prefs.tfLed);
                }
                tvQuestion.setAllCaps(false);
                break;
            case 4:
                lAnswer.setVisibility(View.GONE);
                etSpell.setVisibility(View.VISIBLE);
                etSpell.requestFocus();
                ivSpeak.setVisibility(View.GONE);
                ivHint.setVisibility(View.VISIBLE);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Keyboard forced open for the spelling field; hideKeyboard closes it on
                // completion or when going home.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
        }
    }

    private void getQuestion() {
        // Tests 1 and 3 speak the word as soon as the question appears; test 2 speaks it only
        // after a right answer in answerClick.
        if (testID == 1 || testID == 3) {
            HelpService.speak(getContext(), test.getWord(test.getQuestionID())[0]);
        }
        if (test.getMeaning2() != null && !test.getMeaning2().equals("")) {
            tvQuestion2.setVisibility(View.VISIBLE);
        } else {
            tvQuestion2.setVisibility(View.GONE);
        }
        // Multi-word or hyphenated questions get two lines, single words one.
        if (test.getQuestion().contains(" ") || test.getQuestion().contains("-")) {
            tvQuestion.setMaxLines(2);
        } else {
            tvQuestion.setMaxLines(1);
        }
        // questionID is kept so onSaveInstanceState can pass the current position to a recreated
        // activity's Test.
        questionID = test.getQuestionID();
        tvQuestion.setText(test.getQuestion());
        tvQuestion2.setText(test.getMeaning2());
        answerLower = test.getWord(test.getQuestionID())[0].toLowerCase();
        // Each new question restores the full set of spelling lives.
        spellFailAllowed = Prefs.FAILALLOWED;
        updateLives();
    }

    private void getAnswers() {

        ArrayList<Map<String, String>> arrayList = test.getAnswersArray();
        // Shuffled so the right answer's button changes from question to question.
        Collections.shuffle(arrayList);
        // There are six fixed buttons; the answer list must hold at most six entries or bt[i]
        // goes out of bounds. Buttons beyond the list size keep their old tag and text.
        Button[] bt = new Button[6];
        bt[0] = findViewById(R.id.bt1);
        bt[1] = findViewById(R.id.bt2);
        bt[2] = findViewById(R.id.bt3);
        bt[3] = findViewById(R.id.bt4);
        bt[4] = findViewById(R.id.bt5);
        bt[5] = findViewById(R.id.bt6);
        for (int i = 0; i < arrayList.size(); i++) {
            // The tag holds the answer ID as an Integer, which onTouchListener and answerClick
            // cast back and pass to test.checkAnswer.
            bt[i].setTag(Integer.parseInt(arrayList.get(i).get("answerID")));
            bt[i].setText(arrayList.get(i).get("value"));
            bt[i].setOnTouchListener(onTouchListener);
            bt[i].setTextSize(fontScale(Prefs.CAPTIONSIZE));
        }
    }

    /**
     * Gives press feedback only. On press it lights green or red from checkAnswer, and on release,
     * after Prefs.answerlightdelay, it turns both lights off. Returning false leaves the event
     * unconsumed, so the normal click handling still runs.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {
                case R.id.bt1:
                case R.id.bt2:
                case R.id.bt3:
                case R.id.bt4:
                case R.id.bt5:
                case R.id.bt6:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.setBackgroundResource(R.drawable.btanswerdown);
                        if (test.checkAnswer((int) view.getTag())) {
                            ivGreen.setImageResource(R.drawable.greenlighton);
                        } else {
                            ivRed.setImageResource(R.drawable.redlighton);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.setBackgroundResource(R.drawable.btanswerup);
                        ivGreen.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivGreen.setImageResource(R.drawable.greenlightoff);
                                ivRed.setImageResource(R.drawable.redlightoff);
                            }
                        }, Prefs.answerlightdelay);
                    }
                    break;
                case R.id.ivHint:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ivHint.setImageResource(R.drawable.buttonhintdown);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ivHint.setImageResource(R.drawable.buttonhintup);
                    }
                    break;
                case R.id.ivSpeak:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ivSpeak.setImageResource(R.drawable.megaphondown);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ivSpeak.setImageResource(R.drawable.megaphonup);
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scales a base text size by the user's font multiplier, rounded; for example, 20 with a
     * multiplier of 1.25 gives 25.
     */
    public int fontScale(int i) {
        return Math.round(i * Prefs.getInstance().getFontMultiplier(getApplicationContext()));
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HelpService.speak(getContext(), test.getWord(test.getQuestionID())[0]);
        }
    };

    /**
     * A right answer in test 2 disables the button while the word is spoken, so a second tap
     * cannot count it twice, then advances after Prefs.spkdelay. A wrong answer is recorded but
     * the question stays.
     */
    public void answerClick(final View v) {
        if (test.checkAnswer((int) v.getTag())) {
            if (testID == 2) {
                v.setEnabled(false);
                HelpService.speak(getContext(), test.getWord(test.getQuestionID())[0]);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rightAnswer();
                        v.setEnabled(true);
                    }
                }, Prefs.spkdelay);
            } else {
                rightAnswer();
            }
        } else {
            wrongAnswer();
        }
    }

    /**
     * Shown from onResume when the current test is already finished. No closes the activity, Yes
     * clears this test's results and starts it again, and Finish is added only when all tests are
     * completed.
     */
    private void showDlgDropTest() {
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(TestingActivity.this);
        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.Attention));
        alertDialog.setMessage(getResources().getString(R.string.clrTestDialogMessage));
        alertDialog.setIcon(R.drawable.megaphone_white);
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TestResultManager.clearTestResults(TestingActivity.this, dbhelp, testID);
                initTest();
                dialog.dismiss();
            }
        });
        if (TestResultManager.allTestsCompleted(this, dbhelp)) {
            alertDialog.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.Finish), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    manager.endTests();
                    finish();
                }
            });
        }
        alertDialog.show();
        // getButton is called after show because dialog buttons are created only when the dialog
        // is shown.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(20);
        // Without Finish the dialog still holds its neutral button, hidden, so getButton gives it.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(20);
    }

    /**
     * The answer is recorded before getNextQuestion changes the current question ID.
     */
    private void rightAnswer() {
        manager.rightAnswer(test.getQuestionID());
        pb.setProgress(pb.getProgress() + 1);
        updateTestStats();
        if (test.getNextQuestion() > 0) {
            getQuestion();
            getAnswers();
        } else {
            testComplete();
        }
    }

    private void wrongAnswer() {
        // Dropping lives to 0 means that in the spelling test every later mismatch on this
        // question records another wrong answer.
        spellFailAllowed = 0;
        manager.wrongAnswer(test.getQuestionID());
        updateLives();
        updateTestStats();
    }

    private void updateLives() {
        TextView tvHeart = findViewById(R.id.tvHeart);
        if (testID == 4) {
            // One heart per remaining life, for example 3 gives "♥♥♥". The count is never negative
            // here, because when the watcher decrements below zero, wrongAnswer sets it back to 0
            // first.
            String[] hearts = new String[spellFailAllowed];
            Arrays.fill(hearts, "\u2665");
            tvHeart.setText(TextUtils.join("", hearts));
        } else {
            tvHeart.setText("");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void updateTestStats() {
        TextView tvRight = findViewById(R.id.tvRight);
        TextView tvWrong = findViewById(R.id.tvWrong);
        TextView tvTotal = findViewById(R.id.tvTotal);
        int cr = DBWork.getTestStats(this, dbhelp, testID, 5);
        int cw = DBWork.getTestStats(this, dbhelp, testID, 2);
        // Remaining count is all records in the database minus the right and wrong counts for this
        // test.
        int ct = DBWork.getRecDbhelp(this, dbhelp) - cr - cw;
        tvRight.setText(String.format(getResources().getString(R.string.tvRight), cr));
        tvWrong.setText(String.format(getResources().getString(R.string.tvWrong), cw));
        tvTotal.setText(String.format(getResources().getString(R.string.tvTotal), ct));
    }

    /**
     * Ends the timer and opens the results screen with the manager and a TestsDone flag; the reply
     * comes back to onActivityResult under request code 1.
     */
    private void testComplete() {
        manager.setEndTime(System.currentTimeMillis());
        if (testID == 4) {
            hideKeyboard();
        }
        Intent in = new Intent(getApplicationContext(), ResultsActivity.class);
        in.putExtra("manager", manager);
        if (TestResultManager.allTestsCompleted(this, dbhelp)) {
            in.putExtra("TestsDone", true);
        } else {
            in.putExtra("TestsDone", false);
        }
        startActivityForResult(in, 1);
    }

    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.ivHint:
                // The hint shows answerLower up to correctSize, one letter past the correct prefix
                // typed so far, and costs a wrong answer.
                Toast toast = Toast.makeText(this, answerLower.substring(0, correctSize), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
                wrongAnswer();
                break;
            case R.id.ivSpeak:
                HelpService.speak(getContext(), test.getWord(test.getQuestionID())[0]);
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String strTyped = editable.toString().toLowerCase();
            if (answerLower.startsWith(strTyped)) {
                correctSize = strTyped.length() + 1;
                ivRed.setImageResource(R.drawable.redlightoff);
                etSpell.setBackground(getResources().getDrawable(R.drawable.edittext_bg));
                // While the prefix is right, input is capped at the answer's length so no extra
                // letters can be typed.
                etSpell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(answerLower.length())});
            } else {
                ivRed.setImageResource(R.drawable.redlighton);
                etSpell.setBackground(getResources().getDrawable(R.drawable.edittext_bg_err2));
                new Shaker(etSpell, 50, 1).shake();
                // After a wrong letter, the cap is set to the current length, so nothing more can
                // be added until characters are deleted.
                etSpell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(strTyped.length())});
                // Post-decrement means the check sees the old value. With Prefs.FAILALLOWED at 2,
                // mismatches leave 1 and then 0, and the third one calls wrongAnswer; that is
                // FAILALLOWED+1 mismatches before a wrong answer is recorded.
                if (spellFailAllowed-- <= 0) {
                    wrongAnswer();
                }
                updateLives();
            }
            // A full match speaks the word and lights green, then after Prefs.delay1 clears the
            // field and moves on through rightAnswer.
            if (answerLower.equals(strTyped)) {
                correctSize = strTyped.length();
                HelpService.speak(getContext(), answerLower);
                ivGreen.setImageResource(R.drawable.greenlighton);
                etSpell.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSpell.setText("");
                        ivGreen.setImageResource(R.drawable.greenlightoff);
                        rightAnswer();
                    }
                }, Prefs.delay1);
            }
        }
    };

    private void hideKeyboard() {
        // The window mode keeps the keyboard from reopening; the explicit hide needs a focused
        // view's token and is skipped without one.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finished test that the session has not ended brings up the clear dialog. Otherwise the
        // test is built, unless the manager reports the session has ended, in which case nothing
        // is rebuilt.
        if (manager.testFinished() == 1 && !manager.isTestEnd()) {
            showDlgDropTest();
        } else {
            if (!manager.isTestEnd()) {
                initTest();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Test can still be null if the activity ends before onResume or while the clear dialog is
        // up.
        if (test != null) test.closeTest();
    }

    /**
     * Override for ActivityTemplate returning this screen's ad view ID; the adView field that
     * initView shows or hides is not declared in this class.
     */
    @Override
    int getAdView() {
        return R.id.adViewTest;
    }

    @Override
    int getLayoutID() {
        return R.layout.activity_test;
    }
}
