package com.mirobex.a1000words;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages flash cards from the database named by the "dbname" extra: new words (Prefs.dbtemp),
 * words to repeat (Prefs.dbrep), or the user's own words with a blank card to add one
 * (Prefs.DBMAIN). The test series starts from here.
 */
public class FlashCardsActivity extends ActivityTemplate {

    ViewPager pager;
    ArrayList<FlashCard> cards;
    String dbname;
    boolean pagerEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbname = getIntent().getStringExtra(Prefs.DBNAME);
        String sql = null;
        if (dbname.equals(Prefs.DBMAIN)) {
            sql = String.format(Prefs.QSLCTWHERE2, Prefs.TBWORDS, Prefs.tbtrans, "Words._id", Prefs.tbtrans + ".EngID")
                    + String.format(Prefs.QFILTER6, Prefs.COL_OWN, FlashCard.OWN);
        } else if (dbname.equals(Prefs.dbrep)) {
            setTitle(R.string.btRepeat);
        }
        cards = DBWork.getCardsList(this, dbname, sql);
        if (sql != null) {
            cards.add(FlashCard.templateCard());
            findViewById(R.id.btTest).setVisibility(View.GONE);
        }
        findViewById(R.id.btTest).setEnabled(!cards.isEmpty());

        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("Card", cards.get(position));
                arguments.putInt("Position", position);
                Fragment fragment = new FlashCardFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return cards.size();
            }

            // A page whose card still stands at its place is kept, so an appended blank card leaves
            // the card being edited alone; a deleted card's page and those after it are rebuilt.
            @Override
            public int getItemPosition(@NonNull Object object) {
                Bundle arguments = ((Fragment) object).getArguments();
                int position = arguments.getInt("Position");
                return position < cards.size() && cards.get(position) == arguments.getParcelable("Card")
                        ? POSITION_UNCHANGED : POSITION_NONE;
            }
        });
        // A card with unfinished required fields keeps the pager from turning.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !pagerEnabled;
            }
        });

        Prefs.showHelp(this, Prefs.PREFHELP2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flash_cards, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.inc:
                changeTextSize(Prefs.FONTSTEP);
                return true;
            case R.id.dec:
                changeTextSize(-Prefs.FONTSTEP);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void changeTextSize(int step) {
        Prefs.textinc = Math.max(Prefs.MAXFONTDEC, Math.min(Prefs.MAXFONTINC, Prefs.textinc + step));
        Prefs.savePrefs(this, Prefs.PREFTEXTINC, String.valueOf(Prefs.textinc));
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlashCardFragment && fragment.getView() != null) {
                ((FlashCardFragment) fragment).resizeUI();
            }
        }
        invalidateOptionsMenu();
    }

    // Starts the first test of the series that is not finished yet.
    public void onClick(View v) {
        int testID = 1;
        while (testID < Prefs.TESTSNUM && TestResultManager.testFinished(this, dbname, testID) == 1) {
            testID++;
        }
        startActivity(new Intent(this, TestingActivity.class).putExtra("testID", testID).putExtra(Prefs.DBNAME, dbname));
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setPagerState(boolean enabled) {
        pagerEnabled = enabled;
    }

    // Another blank card after the last one, so the next word can be added.
    public void addDummyCard() {
        if (pager.getCurrentItem() == cards.size() - 1) {
            cards.add(FlashCard.templateCard());
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    // Deletes the shown card from the word database, the shown set and the cloud.
    public void deleteCard() {
        // The fragment holds this same card object, so a card saved there carries its new id here.
        FlashCard card = cards.get(pager.getCurrentItem());
        String id = String.valueOf(card.getId());
        for (String db : new String[]{Prefs.DBMAIN, dbname}) {
            DBWork.deleteData(this, db, Prefs.TBWORDS, Prefs.COL_ID, id);
            DBWork.deleteData(this, db, Prefs.tbtrans, Prefs.COL_ENGID, id);
        }
        FirebaseHelper.deleteUserWord(card.getWord());
        cards.remove(pager.getCurrentItem());
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    int getAdView() {
        return 0;
    }

    @Override
    int getLayoutID() {
        return R.layout.activity_flash_cards;
    }
}
