/*
 * Runs a timed quiz in which every question draws a random question type (testID) and question
 * number, shows it through a Test object, and takes the answer either from up to six buttons or,
 * for type 4, by spelling it in a text field watched by textWatcher. A TestResultManager holds the
 * right and wrong counts, the score and the start and end times; it is saved across recreation and
 * handed to ResultsActivity. The checkTime runnable ticks once a second through handler until
 * QUIZTIME seconds pass, while prepareNext loads the next question until QUIZQUESTIONSNUM have
 * been answered. Either limit calls testComplete, which adds the time bonus and shows the video ad
 * or the results, and the results screen's reply in onActivityResult restarts the quiz or closes
 * it.
 */
package com.mirobex.a1000words;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirobex.flashcardcommon.Ad;
import com.mirobex.flashcardcommon.IAdsCallbacks;
import com.mirobex.flashcardcommon.Leader;
import com.mirobex.flashcardcommon.Shaker;
import com.mirobex.flashcardcommon.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class QuizActivity extends ActivityTemplate implements IAdsCallbacks {
//---------------------------------------------------------------------------
    ConstraintLayout lAnswer;
    /**
     * tvQuestion shows the question text and tvQuestion2 a second meaning, hidden when the Test
     * has none.
     */
    TextView tvQuestion, tvQuestion2;
    ImageView ivGreen, ivRed, ivHint, ivSpeak, ivSkip;
    ProgressBar pb;
    TextView tvScore;
    int correctSize;
    EditText etSpell;
    /**
     * Lower-cased first accepted spelling of the current word; it only feeds the spell score in
     * updateScore.
     */
    String answerLower="nil";
    /**
     * Set only when the activity is rebuilt from a saved state, so the next initTest keeps the
     * restored testID and questionID instead of drawing new ones.
     */
    boolean orientationChange;
    /**
     * Every accepted spelling of the current word; the spell field matches against all of them and
     * getHint masks all of them.
     */
    String[] answerArray;
    /**
     * Spell mistakes still allowed on the current question; it is reset to QUIZFAILALLOWED
     * whenever a spell question ends by a right answer, a skip or running out.
     */
    int spellFailAllowed=Prefs.QUIZFAILALLOWED;
    Handler handler;
    int questionID, testID;
    /**
     * stopCheck keeps checkTime from scheduling its next tick; testComplete marks a finished quiz
     * so onResume does not restart the timer and onRewardVideo acts.
     */
    boolean stopCheck, testComplete;
    TestResultManager manager;
    String dbhelp, answerHint;
    Test test;
    Ad ad;
//---------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.mQuiz));

        // hardware volume control for whole activity
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //init Video Ad
        if (Prefs.isAdenabled(getApplicationContext()))
            ad = new Ad(this, this, getResources().getString(R.string.videAD), null);

        lAnswer = findViewById(R.id.llanswer);
        tvQuestion = findViewById(R.id.tvWord);
        tvQuestion2  = findViewById(R.id.tvWord2);
        tvScore = findViewById(R.id.tvScore);

        ivHint = findViewById(R.id.ivHint);
        ivSpeak = findViewById(R.id.ivSpeak);
        ivSkip = findViewById(R.id.ivSkip);
        ivRed = findViewById(R.id.ivRed);
        ivGreen = findViewById(R.id.ivGreen);
        etSpell = findViewById(R.id.etSpell);
        pb = findViewById(R.id.pbTest);
        pb.setMax(Prefs.QUIZTIME);
        TextView t = findViewById(R.id.tvTotal);
        t.setText(String.format(getResources().getString(R.string.tvTotal),Prefs.QUIZQUESTIONSNUM));
        ivHint.setOnTouchListener(onTouchListener);
        ivSpeak.setOnTouchListener(onTouchListener);
        ivSkip.setOnTouchListener(onTouchListener);

        etSpell.addTextChangedListener(textWatcher);

        handler = new Handler();
        dbhelp = Prefs.DBMAIN;

        // A rebuilt activity takes questionID and the manager from the bundle, and testID from the
        // manager, then redraws the counters at once.
        if (savedInstanceState!=null) {
            orientationChange=true;
            questionID = savedInstanceState.getInt("questionID");
            manager = savedInstanceState.getParcelable("manager");
            if (manager!=null) {
                manager.setContext(getApplicationContext());
                testID = manager.getTestID();
            }
            updateTestStats();
        } else {
            // testID is still 0 here; initTest draws the real one and passes it to the manager
            // with setTestID.
            manager = new TestResultManager(this, dbhelp, testID);
            manager.setStartTime(System.currentTimeMillis());
        }

        // When showHelp returns false the first tick below does not schedule another; onResume
        // clears stopCheck and runs checkTime again, so ticks start there.
        if (!Prefs.showHelp(getApplicationContext(),Prefs.PREFHELP6))
            stopCheck = true;
        initTest();

        // timer
        checkTime.run();
    }
//---------------------------------------------------------------------------
    private void initTest() {
        // init test properties
        Prefs.lastquizdate = String.valueOf(new Date().getTime());
        Prefs.savePrefs(getApplicationContext(), Prefs.PREFLASTQUIZDATE,Prefs.lastquizdate);
        // Draws the question type from 1 to TESTSNUM and a question number from 1 to 999, except
        // on the first call after recreation.
        if (!orientationChange) {
            testID=new Random().nextInt(Prefs.TESTSNUM) + 1;
            questionID = new Random().nextInt(999) + 1;
        }
        orientationChange = false;
        // The previous Test is closed before a new one is opened for the next question.
        if (test!=null)
            test.closeTest();

        // initView only needs testID, so it can run before the Test exists; getQuestion and
        // getAnswers need the Test.
        initView();
        test = new Test(this, testID, dbhelp, questionID);

        getQuestion();
        getAnswers();
        manager.setTestID(testID);
    }
//---------------------------------------------------------------------------
    private void initView() {
        // init view properties
        updateLives();
        // Each call first restores the shared defaults, so settings made for a spell question do
        // not carry over to a button question.
        etSpell.setVisibility(View.GONE);
        lAnswer.setVisibility(View.VISIBLE);
        tvQuestion.setAllCaps(true);
        tvScore.setVisibility(View.VISIBLE);
        if (Prefs.ttsenabled) ivSpeak.setVisibility(View.VISIBLE);
        if (adView!=null) adView.setVisibility(View.VISIBLE);
        if (!Prefs.regfont) {
            tvQuestion.setTypeface(Prefs.tfLEDindicator);
            tvQuestion2.setTypeface(Prefs.tfLEDindicator);
        }
        ivHint.setVisibility(View.GONE);
        ivSkip.setVisibility(View.GONE);
        switch (testID) {
            case 1:
                //speak enabled
                break;
            case 2:
                //speak not needed
                ivSpeak.setVisibility(View.INVISIBLE);
                break;
            case 3:
                //speak enabled, font led
                tvQuestion.setAllCaps(false);
                if (!Prefs.regfont) {
                    tvQuestion.setTypeface(Prefs.tfLed);
                    tvQuestion2.setTypeface(Prefs.tfLed);
                }
                break;
            case 4:
                //spell, ui change
                lAnswer.setVisibility(View.GONE);
                etSpell.setVisibility(View.VISIBLE);
                etSpell.requestFocus();
                ivSpeak.setVisibility(View.GONE);
                ivHint.setVisibility(View.VISIBLE);
                ivSkip.setVisibility(View.VISIBLE);
                if (adView != null) adView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
        }
    }
//---------------------------------------------------------------------------
    private void getQuestion() {
        // speak what  is going to be learned
        if (testID == 1 || testID == 3)
            HelpService.speak(getContext(), test.getWord(test.getQuestionID())[0]);

        if ((test.getMeaning2() != null) && (!test.getMeaning2().equals(""))) {
            tvQuestion2.setVisibility(View.VISIBLE);
        } else {
            tvQuestion2.setVisibility(View.GONE);
        }

        // A question containing a space or a hyphen may wrap to a second line; a single word stays
        // on one.
        if (test.getQuestion().contains(" ") || test.getQuestion().contains("-"))
            tvQuestion.setMaxLines(2);
        else
            tvQuestion.setMaxLines(1);

        // get question by questionID
        questionID = test.getQuestionID();
        tvQuestion.setText(test.getQuestion());
        tvQuestion2.setText(test.getMeaning2());

        // answers for the spell test
        answerArray = test.getWord(test.getQuestionID());
        answerLower = test.getWord(test.getQuestionID())[0].toLowerCase();
        answerHint = getHint(answerArray);
    }
//---------------------------------------------------------------------------
    private void getAnswers() {
        ArrayList<Map<String, String>> answersArray = test.getAnswersArray();
        Button[] bt = new Button[6];
        bt[0] = findViewById(R.id.bt1);
        bt[1] = findViewById(R.id.bt2);
        bt[2] = findViewById(R.id.bt3);
        bt[3] = findViewById(R.id.bt4);
        bt[4] = findViewById(R.id.bt5);
        bt[5] = findViewById(R.id.bt6);
        // Answer i fills button i; its answerID is stored as an Integer tag, which checkAnswer
        // receives on touch and click.
        for (int i = 0; i<answersArray.size(); i++) {
            bt[i].setTag(Integer.parseInt(answersArray.get(i).get("answerID")));
            bt[i].setText(answersArray.get(i).get("value"));
            bt[i].setOnTouchListener(onTouchListener);
            bt[i].setTextSize(fontScale(Prefs.CAPTIONSIZE));
        }
    }
//---------------------------------------------------------------------------
    private void updateLives() {
        TextView tvLife = findViewById(R.id.tvHeart);
        // One heart per mistake left in spell mode, for example 3 gives three hearts; 0 or a value
        // driven below zero shows nothing.
        if (testID==4 && spellFailAllowed>=0) {
            String[] lives= new String[spellFailAllowed];
            Arrays.fill(lives, "\u2665");
            tvLife.setText(TextUtils.join("", lives));
        } else {
            tvLife.setText("");
        }
    }
//---------------------------------------------------------------------------
    private void updateTestStats() {
        TextView t = findViewById(R.id.tvRight);
        t.setText(String.format(getResources().getString(R.string.tvRight),manager.getCntRight()));
        t = findViewById(R.id.tvWrong);
        t.setText(String.format(getResources().getString(R.string.tvWrong),manager.getCntWrong()));
        t = findViewById(R.id.tvTotal);
        // The total line shows the questions still to answer: QUIZQUESTIONSNUM minus right minus
        // wrong answers.
        t.setText(String.format(getResources().getString(R.string.tvTotal), (Prefs.QUIZQUESTIONSNUM-manager.getCntRight()-manager.getCntWrong())));
        t = findViewById(R.id.tvScore);
        t.setText(String.format(getResources().getString(R.string.tvScore),manager.getScore()));
    }
//---------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 with extra "bt" equal to 1 resets counts, times and progress and starts a
        // new question and timer; code 1 with any other "bt" leaves the activity as it is, and any
        // other code closes it.
        if (resultCode==1) {
            if (data.getIntExtra("bt",0)==1) {
                manager.setCntRight(0);
                manager.setCntWrong(0);
                manager.setStartTime(System.currentTimeMillis());
                manager.setEndTime(0);
                pb.setProgress(0);
                testComplete = false;
                initTest();
                checkTime.run();
            }
        } else {
            finish();
        }
    }
//---------------------------------------------------------------------------
    private void rightAnswer() {
        manager.setCntRight(manager.getCntRight()+1);
        updateScore();
        prepareNext();
    }
//---------------------------------------------------------------------------
    private void wrongAnswer() {
        // The wrong count is passed with questionID, so the manager can note which question was
        // missed.
        manager.setCntWrong(manager.getCntWrong()+1, questionID);
        prepareNext();
    }
//---------------------------------------------------------------------------
    private void updateScore() {
        // Points depend on the question type; a spell answer earns 5 plus its length plus 3 per
        // mistake left, so "house" with 2 mistakes left gives 5+5+6=16.
        int points = 0;
        switch (testID) {
            case 1: points=5; break;
            case 2: points=7; break;
            case 3: points=6; break;
            case 4: points=5+answerLower.length()+(spellFailAllowed*3); break;
        }
        manager.setScore(manager.getScore()+points);
    }
//---------------------------------------------------------------------------
    public void prepareNext() {
        // Progress is scaled to the bar's maximum of QUIZTIME, so it shares units with the seconds
        // in the secondary progress; with a max of 60 and 20 questions, 5 answers give 15.
        pb.setProgress((manager.getCntRight()+manager.getCntWrong())*Prefs.QUIZTIME/Prefs.QUIZQUESTIONSNUM);

        if ((manager.getCntRight()+manager.getCntWrong())!=Prefs.QUIZQUESTIONSNUM) {
            initTest();
        } else {
            testComplete();
        }

        updateTestStats();
    }
//---------------------------------------------------------------------------
    private void testComplete() {
        testComplete = true;
        hideKeyboard();
        manager.setEndTime(System.currentTimeMillis());
        // The time bonus is added once, when the quiz ends by count or by time.
        manager.setScore(manager.getScore()+manager.getTimebonus());
        Prefs.lastquizdate = String.valueOf(new Date().getTime());
        Prefs.savePrefs(getApplicationContext(), Prefs.PREFLASTQUIZDATE,Prefs.lastquizdate);

        // With the video ad shown, the results wait for onRewardVideo; otherwise they open
        // directly.
        if (Prefs.isAdenabled(getApplicationContext()) && ad!=null)
            ad.showVideoAd();
        else
            showResult();
    }
//---------------------------------------------------------------------------
    private void showResult() {
        // The score goes to the leaderboard only when getTestTime is between 200 and QUIZTIME
        // inclusive; the results screen opens either way.
        if (manager.getTestTime()>=200 && manager.getTestTime()<=Prefs.QUIZTIME)
            FirebaseHelper.saveScore(
                    new Leader(User.getInstance().getLastName(),
                            User.getInstance().getName(),
                            User.getInstance().getFacebookUserID(),
                            manager.getCntRight(),
                            manager.getScore(),
                            manager.getTestTime(),
                            User.getInstance().getLocale()));

        Intent intent = new Intent(getApplicationContext(), ResultsActivity.class);
        intent.putExtra("manager", manager);
        intent.putExtra("TestsDone", false);
        intent.putExtra("Quiz", true);
        // The quiz stays open under the results screen, whose answer comes to onActivityResult.
        startActivityForResult(intent, 1);
    }
//---------------------------------------------------------------------------
    public int fontScale(int fontSize) {
        // The size is multiplied by the user's font multiplier and rounded, so 20 with 1.5 gives
        // 30.
        return Math.round(fontSize*Prefs.getInstance().getFontMultiplier(getApplicationContext()));
    }
//---------------------------------------------------------------------------
    public void onclick(View v) {
        switch(v.getId()) {
            case R.id.ivHint:
                Toast toast = Toast.makeText(this, answerHint, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // The toast's text is enlarged to 30 only when it has a view to reach into.
                if (toast.getView()!=null) ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).setTextSize(30);
                toast.show();
                break;
            case R.id.ivSpeak:
                HelpService.speak(getContext(), test.getWord(test.getQuestionID())[0]);
                break;
            case R.id.ivSkip:
                hideKeyboard();
                //RED ON
                ivRed.setImageResource(R.drawable.redlighton);
                //wait
                v.postDelayed(new Runnable() {
                    public void run() {
                        ivRed.setImageResource(R.drawable.redlightoff);
                        spellFailAllowed = Prefs.QUIZFAILALLOWED;
                        wrongAnswer();
                        etSpell.setText("");
                    }
                }, Prefs.delay2);
                break;
        }
    }
//---------------------------------------------------------------------------
    Runnable checkTime = new Runnable() {
        public void run() {
            // A run started from onCreate, onResume or a restart replaces any tick still pending,
            // so only one chain of ticks runs.
            handler.removeCallbacks(checkTime);
            // Elapsed milliseconds since the start are compared with QUIZTIME seconds; once past
            // them, the quiz ends even with questions left.
            if (System.currentTimeMillis()-manager.getStartTime()>Prefs.QUIZTIME*1000L) {
                testComplete();
            } else if (!stopCheck) {
                // The secondary progress shows whole seconds elapsed, against the bar's max of
                // QUIZTIME.
                pb.setSecondaryProgress((int)((System.currentTimeMillis()-manager.getStartTime())/1000));
                handler.postDelayed(checkTime, 1000);
            }
        }
    };
//---------------------------------------------------------------------------
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.bt1:
                case R.id.bt2:
                case R.id.bt3:
                case R.id.bt4:
                case R.id.bt5:
                case R.id.bt6:
                    // Touch handling only lights green or red on press and turns the lights off
                    // answerlightdelay after release; the answer itself is counted elsewhere, as
                    // in answerClick.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.btanswerdown);
                        if (test.checkAnswer((Integer)v.getTag())) {
                            ivGreen.setImageResource(R.drawable.greenlighton);
                        } else {
                            ivRed.setImageResource(R.drawable.redlighton);
                        }
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundResource(R.drawable.btanswerup);
                        //wait
                        ivGreen.postDelayed(new Runnable() {
                            public void run() {
                                ivGreen.setImageResource(R.drawable.greenlightoff);
                                ivRed.setImageResource(R.drawable.redlightoff);
                            }
                        }, Prefs.answerlightdelay);
                    }
                    break;
                case R.id.ivHint:
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                        ivHint.setImageResource(R.drawable.buttonhintdown);
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                        ivHint.setImageResource(R.drawable.buttonhintup);
                    break;
                case R.id.ivSpeak:
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                        ivSpeak.setImageResource(R.drawable.megaphondown);
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                        ivSpeak.setImageResource(R.drawable.megaphonup);
                    break;
                case R.id.ivSkip:
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                        ivSkip.setImageResource(R.drawable.btnskipdown);
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                        ivSkip.setImageResource(R.drawable.btnskip);
                    break;
            }
        // Returning false leaves the event unconsumed, so the view still handles it further,
        // including its click.
        return false;
        }
    };
//---------------------------------------------------------------------------
    private void hideKeyboard(){
        // Setting the window's input mode keeps the keyboard from reopening, and
        // hideSoftInputFromWindow closes one already shown.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // hide virtual keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
//---------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // After a pause, the start time moves forward so the elapsed test time goes on from where
        // the pause stopped it, and paused time does not count against QUIZTIME.
        if (manager.getEndTime()!=0)
            manager.setStartTime(System.currentTimeMillis()-manager.getTestTime()*1000);
        stopCheck = false;
        // A completed quiz, paused by its video ad or results screen, is not completed again.
        if (!testComplete) checkTime.run();

        if (ad!=null) ad.resume();
    }
//---------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        if (ad!=null) ad.destroy();
        if (test!=null) test.closeTest();
    }
//---------------------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticks and records the pause moment that onResume uses to shift the start time.
        stopCheck=true;
        manager.setEndTime(System.currentTimeMillis());

        if (ad != null) ad.pause();
    }
//---------------------------------------------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the question number and the manager are saved; testID is read back from the
        // manager.
        outState.putInt("questionID", questionID);
        outState.putParcelable("manager", manager);
    }
//---------------------------------------------------------------------------
    private String getHint(String[] answerArray) {
// pick random letter in each word and replace the other letters with *
        StringBuilder sbAnswerStr = new StringBuilder();
        int i = 0;
        for (String word : answerArray) {
            Random random = new Random();
            // One random position in each spelling stays visible and every word character is
            // masked, so "cat" can become "*a*"; a space or hyphen is never masked; an empty
            // spelling makes nextInt throw.
            int index = random.nextInt(word.length());
            char randomChar = word.charAt(index);
            StringBuilder sb = new StringBuilder( word.replaceAll("\\w", "*"));
            sb.setCharAt(index, randomChar);
            sbAnswerStr.append(sb.toString());
            // Spellings are joined with "\n or \n", with none after the last one.
            if (answerArray.length>1  && (i != answerArray.length-1))
                sbAnswerStr.append("\n or \n");
            i++;
        }

        return sbAnswerStr.toString();
    }
//---------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button hides the keyboard before the base class handles the item.
        if (item.getItemId() == android.R.id.home)
            hideKeyboard();
        return super.onOptionsItemSelected(item);
    }
//---------------------------------------------------------------------------
    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Typed text is compared without case, first for a full match against any accepted
            // spelling.
            String answerTest = s.toString().toLowerCase();

            // compare with answers
            for (String answer : answerArray ) {
                if (answer.toLowerCase().equals(answerTest)) {
                    HelpService.speak(getContext(), answer);
                    //green ON
                    ivGreen.setImageResource(R.drawable.greenlighton);
                    // The score is added before spellFailAllowed is reset, so mistakes still
                    // unused count toward the points.
                    updateScore();

                    hideKeyboard();

                    //wait
                    etSpell.postDelayed(new Runnable() {
                        public void run() {
                            etSpell.setText("");
                            ivGreen.setImageResource(R.drawable.greenlightoff);
                            spellFailAllowed=Prefs.QUIZFAILALLOWED;
                            manager.setCntRight(manager.getCntRight()+1);
                            prepareNext();
                        }
                    }, Prefs.delay1);
                    return;
                }
            }

            // check if one of answers starting with answerTest
            int i=0;
            // i ends at the first spelling that starts with the typed text, or at
            // answerArray.length when none does; empty text matches the first spelling.
            for (String answer : answerArray ) {
                if (answer.toLowerCase().startsWith(answerTest))
                    break;
                i++;
            }

            if (i<answerArray.length) {
                //correct so far
                correctSize=answerTest.length();
                //red OFF
                ivRed.setImageResource(R.drawable.redlightoff);
                etSpell.setBackground(getResources().getDrawable(R.drawable.edittext_bg));
                // Input is capped at the length of the matching spelling, so no more letters than
                // it has can be typed.
                etSpell.setFilters(new InputFilter[] {new InputFilter.LengthFilter(answerArray[i].length())});
            } else {
                //wrong
                //red ON
                ivRed.setImageResource(R.drawable.redlighton);
                etSpell.setBackground(getResources().getDrawable(R.drawable.edittext_bg_err2));
                // After a wrong letter the cap is set to the current length, so nothing more can
                // be typed until a letter is deleted.
                etSpell.setFilters(new InputFilter[] {new InputFilter.LengthFilter(answerTest.length())});
                //shake etSpell left-right
                new Shaker(etSpell, 50, 1).shake();
                //fail punishment
                if (spellFailAllowed--<=0) {
                    hideKeyboard();
                    //wait
                    etSpell.postDelayed(new Runnable() {
                        public void run() {
                            etSpell.setText("");
                            ivRed.setImageResource(R.drawable.redlightoff);
                            spellFailAllowed=Prefs.QUIZFAILALLOWED;
                            manager.setCntWrong(manager.getCntWrong()+1, questionID);
                            prepareNext();
                        }
                    }, Prefs.delay2);
                }
                // The hearts are redrawn after the decrement, so they show the mistakes still
                // left.
                updateLives();
            }

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }
    };

    //---------------------------------------------------------------------------
    public void answerClick(View b) {
        // The button's answerID tag decides whether the answer counts right or wrong; both paths
        // go on to the next question or the end.
        if (test.checkAnswer((Integer)b.getTag())) {
            rightAnswer();
        } else {
            wrongAnswer();
        }
    }

    //---------------------------------------------------------------------------
    @Override
    int getAdView() {
        // The base template uses this id to find the banner ad view, which initView shows or
        // hides.
        return R.id.adViewTest;
    }
    //---------------------------------------------------------------------------
    @Override
    int getLayoutID() {
        // The base template inflates this layout, which holds every view looked up in onCreate.
        return R.layout.activity_test;
    }
    //---------------------------------------------------------------------------
    @Override
    public void onRewardVideo(int action) {
        // Ad callbacks before the quiz has ended are ignored; action -1 or 5 opens the results, 3
        // closes the activity, and any other action does nothing.
        if (!testComplete)
            return;

        switch (action) {
            case -1:
            case 5:
                showResult();
                break;
            case 3:
                finish();
                break;
        }
    }
    //---------------------------------------------------------------------------
}
