package com.mirobex.a1000words;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.mirobex.flashcardcommon.ILogin;
import com.mirobex.flashcardcommon.User;

import java.util.ArrayList;

/**
 * Start screen: loads the settings, starts speech, restores a kept sign-in, shows the word counts
 * and opens every other screen.
 */
public class MainActivity extends ActivityTemplate implements ILogin {

    SocNetHelper socNetHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are loaded first, so the banner and the counts below already use them.
        if (Prefs.readPrefs(this, Prefs.PREFLANGCODE, "").equals("")) {
            Prefs.getInstance().saveDefaults(this);
        } else {
            Prefs.getInstance().updatePrefs(this);
        }
        super.onCreate(savedInstanceState);

        HelpService.createTTS(this);
        HelpService.listenTtsInstall(this);
        HelpService.showDialogDownloadOnce(this);

        socNetHelper = new SocNetHelper(this, this);
        SocNetHelper.userInit(AccessToken.getCurrentAccessToken());

        Prefs.showHelp(this, Prefs.PREFHELP1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCounts();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // ActivityTemplate.onStart cancels the reminder while a screen is shown, so it is set again
        // when the start screen is left.
        NotifyHelper.scheduleAlarm(this, Prefs.shownotify);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socNetHelper.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        socNetHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    void updateCounts() {
        ((TextView) findViewById(R.id.tvLearnt)).setText(getString(R.string.tvLearnt, DBWork.wordsLearnt(this)));
        ((TextView) findViewById(R.id.tvToLearn)).setText(getString(R.string.tvToLearn, DBWork.words2Learn(this)));
        int toRepeat = DBWork.words2Repeat(this);
        ((TextView) findViewById(R.id.tvToRepeat)).setText(getString(R.string.tvToRepeat, toRepeat));
        ((TextView) findViewById(R.id.tvOwn)).setText(getString(R.string.tvOwn, DBWork.countMyOwn(this)));
        // The repetition set is built from the due words on its first open, so it opens only when
        // some are due.
        findViewById(R.id.btRepeat).setEnabled(toRepeat > 0);
        ((Button) findViewById(R.id.btLogin)).setText(User.getInstance().getFacebookUserID() == null
                ? R.string.login : R.string.logout);
    }

    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btLearn:
                i = new Intent(this, FlashCardsActivity.class).putExtra(Prefs.DBNAME, Prefs.dbtemp);
                break;
            case R.id.btRepeat:
                i = new Intent(this, FlashCardsActivity.class).putExtra(Prefs.DBNAME, Prefs.dbrep);
                break;
            case R.id.btOwn:
                i = new Intent(this, FlashCardsActivity.class).putExtra(Prefs.DBNAME, Prefs.DBMAIN);
                break;
            case R.id.btQuiz:
                i = new Intent(this, QuizActivity.class);
                break;
            case R.id.btLeaders:
                i = new Intent(this, LeaderboardActivity.class);
                break;
            case R.id.btSettings:
                i = new Intent(this, PreferenceActivity.class);
                break;
            case R.id.btLogin:
                if (User.getInstance().getFacebookUserID() == null) {
                    socNetHelper.login();
                } else {
                    socNetHelper.logout();
                    updateCounts();
                }
                return;
            default:
                socNetHelper.postLink(getString(R.string.shareLink));
                return;
        }
        startActivity(i);
    }

    /**
     * After a sign-in, or a kept one at start, the user's own words and learnt marks come back
     * from the cloud.
     */
    @Override
    public void OnFBAuth(boolean success, int status) {
        if (success && status == SocNetHelper.FB_DATA_SUCCES) {
            FirebaseHelper.getUserWords(new FirebaseHelper.ICloudWords() {
                @Override
                public void OnGetUserWords(ArrayList<FlashCard> words) {
                    for (FlashCard card : words) {
                        DBWork.saveFromCloud(getContext(), card);
                    }
                    updateCounts();
                }
            });
            FirebaseHelper.getUserStat(FirebaseHelper.LEARNED_NODE_SUFFIX + Prefs.langcode, new FirebaseHelper.ICloudStats() {
                @Override
                public void OnGetUserStats(ArrayList<Long> idFromDatabase) {
                    if (idFromDatabase != null) {
                        for (Long id : idFromDatabase) {
                            DBWork.skip(getContext(), String.valueOf(id), Prefs.tbtrans);
                        }
                    }
                    updateCounts();
                }
            });
        }
        updateCounts();
    }

    @Override
    public void OnFireBaseAuth(boolean success) {
    }

    @Override
    int getAdView() {
        return R.id.adViewMain;
    }

    @Override
    int getLayoutID() {
        return R.layout.activity_main;
    }
}
