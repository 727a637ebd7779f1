/*
 * Shows the outcome of a finished test from a TestResultManager passed in the "manager" extra:
 * counts, time and, depending on the "TestsDone" and "Quiz" extras, either learned words or score
 * and time bonus. Repeat and next start nothing themselves. They finish with RESULT_OK and a "bt"
 * code that the calling activity reads. End-test and exit restart MainActivity in a cleared task.
 * The next-test path may first open an ad prompt and hand its outcome to onActivityResult.
 */
package com.mirobex.a1000words;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Random;

public class ResultsActivity extends Activity {
    TestResultManager manager;
    /**
     * Values put under "bt" in the result intent, so the caller can tell REPEAT from NEXT.
     */
    final int REPEAT = 1, NEXT = 2, END = 3;


    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource string on this screen resolves in the language
        // from Prefs.langcode.
        super.attachBaseContext(com.mirobex.flashcardcommon.ContextWrapper.wrap(base, new Locale(Prefs.langcode)));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        final TextView tvRightAnswers = findViewById(R.id.tvRightAnswers2),
                tvWrongAnswers = findViewById(R.id.tvWrongAnswers2),
                tvTestTime = findViewById(R.id.tvTestTime2),
                tvLearnedWords = findViewById(R.id.tvLearnedWords2),
                tvTimeBonus = findViewById(R.id.tvTimeBonus2),
                tvLearnedText = findViewById(R.id.tvLearnedText);
        final Button btEndTest = findViewById(R.id.btEndTest),
                btExit = findViewById(R.id.btExit),
                btNext = findViewById(R.id.btNextTest),
                btRepeat = findViewById(R.id.btRepeatTest),
                btWrong = findViewById(R.id.btWrong);
        LinearLayout llLearnedWords = findViewById(R.id.lllearnedWords);
        LinearLayout lTimeBonus = findViewById(R.id.lTimeBonus);
        Intent i = getIntent();
        manager = i.getParcelableExtra("manager");
        if (manager != null){
            // The unparcelled manager gets the application context, which outlives this activity,
            // before its getters are used.
            manager.setContext(getApplicationContext());
            tvRightAnswers.setText(String.valueOf(manager.getCntRight()));
            tvWrongAnswers.setText(String.valueOf(manager.getCntWrong()));
            // Pads to two digits, so a 7-second test shows as "07" followed by the localized word
            // for second.
            tvTestTime.setText(String.format("%02d %s", manager.getTestTime(),
                    getResources().getString(R.string.second)));
        }
        // After all tests, the learned-word count and the end-test button replace the exit button.
        if (i.getBooleanExtra( "TestsDone", false)){
            llLearnedWords.setVisibility(View.VISIBLE);
            btEndTest.setVisibility(View.VISIBLE);
            btExit.setVisibility(View.GONE);
            tvLearnedWords.setText(String.valueOf(manager.getLearnedWords()));
        }
        // A quiz cannot be repeated or continued. The learned-word row is reused to show the
        // score, and the wrong-answers button appears only if at least one answer was wrong.
        if (i.getBooleanExtra("Quiz", false)){
                btNext.setVisibility(View.GONE);
                btRepeat.setVisibility(View.GONE);
                if (manager.getCntWrong() > 0) btWrong.setVisibility(View.VISIBLE);
                llLearnedWords.setVisibility(View.VISIBLE);
                tvLearnedText.setText(getResources().getString(R.string.ScoreText));
                tvLearnedWords.setText(String.valueOf(manager.getScore()));
                lTimeBonus.setVisibility(View.VISIBLE);
                tvTimeBonus.setText(String.valueOf(manager.getTimebonus()));
        }
    }

    public void onClick(View v){
        Intent i;
        switch (v.getId()){
            // End-test has no break. After endTests it falls into default, which also handles exit
            // and any other id.
            case R.id.btEndTest:
                manager.endTests();
            default:
                i = new Intent(ResultsActivity.this, MainActivity.class);
                // Together these flags clear the existing task, so MainActivity starts as its only
                // activity and Back cannot return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
            case R.id.btNextTest:
                boolean ad = new Random().nextInt(1)==0;
                if (!getIntent().getBooleanExtra( "TestsDone", false) && ad &&  Prefs.isAdenabled(this)
                        ) {
                    i = new Intent(getApplicationContext(), HelpDlg.class);
                    i.putExtra("helpID", Prefs.PREFWATCHAD2);
                    // Request code 4 is the one onActivityResult turns into a NEXT result.
                    startActivityForResult(i, 4);
                }

                // When no ad prompt applies, NEXT is returned at once. Otherwise the screen stays
                // open until the prompt reports back.
                if (!(Prefs.isAdenabled(this) && ad&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !getIntent().getBooleanExtra( "TestsDone", false)                        )) {
                    i = new Intent();
                    i.putExtra("bt", NEXT);
                    setResult(RESULT_OK, i);
                    finish();


                }break;
            case R.id.btRepeatTest:
                i = new Intent();
                i.putExtra("bt", REPEAT);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.btWrong:
                //Explore all wrong answers
                i = new Intent(getApplicationContext(), WordListActivity.class);
                i.putExtra(Prefs.DBNAME, Prefs.DBMAIN);
                i.putExtra(Prefs.FAILED, manager.getFailed());
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled prompt leaves this screen open, so the user can press a button again.
        if (resultCode == RESULT_OK ){
            switch (requestCode){
                case 4:
                    Intent i = new Intent();
                    i.putExtra("bt", NEXT);
                    setResult(RESULT_OK, i);
                    finish();
                    break;
            }
         }
    }
}
