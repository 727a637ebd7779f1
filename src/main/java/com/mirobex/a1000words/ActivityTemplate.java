/*
 * Base activity that each screen extends by naming its layout and its banner ad view. onCreate
 * shows the layout, turns on the up arrow when an action bar exists, then sets up the ad. The ad's
 * close listener keeps a per-day count of closings in stored preferences and hides and destroys
 * the ad once the count reaches Prefs.ADSPERDAY. The adView field is set only when an ad is set
 * up, and the pause, resume and destroy callbacks pass on to it only then. The base context is
 * wrapped with the locale from Prefs.langcode before any of this runs.
 */
package com.mirobex.a1000words;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mirobex.flashcardcommon.Ad;
import com.mirobex.flashcardcommon.ContextWrapper;
import com.mirobex.flashcardcommon.DateHelper;

import java.util.Date;
import java.util.Locale;

public abstract class ActivityTemplate extends AppCompatActivity
{
    abstract int getLayoutID();
    /**
     * Returns the id of the AdView in the layout, or 0 when the screen has none; 0 skips the ad
     * setup.
     */
    abstract int getAdView();

    /**
     * Null unless initAD looked up and loaded an ad view, so every lifecycle method checks it
     * first.
     */
    AdView adView;

    protected Context getContext() {
        return ActivityTemplate.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutID());
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initAD();
    }

    protected void initAD()
    {
        int adViewId = getAdView();

        if(Prefs.isAdenabled(getApplicationContext()))
        {
            // The view is only looked up when the ad timeout flag is off and a non-zero id was
            // given; otherwise adView stays null.
            if(!Prefs.getInstance().getadtimeout(getApplicationContext()) && adViewId != 0)
            {
                adView = findViewById(adViewId);
                adView.setVisibility(View.VISIBLE);

                AdRequest adRequest = Ad.getAdRequest();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener(){

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // On a new day the count restarts at 1 and the date is stored; on the same
                        // day the stored count goes up by one, e.g. a stored 2 becomes 3, and once
                        // it reaches Prefs.ADSPERDAY the ad is hidden and destroyed. Either way
                        // the count is saved at the end.
                        int counter = 1;
                        String lastadscount = Prefs.readPrefs(getApplicationContext(),Prefs.ADSLASTDATE,"1534944971053");

                        if(DateHelper.isToday(lastadscount))
                        {
                            lastadscount = Prefs.readPrefs(getApplicationContext(),Prefs.ADSCOUNTER,"0");
                            counter = Integer.parseInt(lastadscount);
                            counter++;

                            if(counter >= Prefs.ADSPERDAY)
                            {
                                Prefs.adtimeout = true;
                                adView.setVisibility(View.GONE);
                                adView.destroy();
                            }
                        }
                        else {
                            String currDate = String.valueOf(new Date().getTime());
                            Prefs.savePrefs(getApplicationContext(),Prefs.ADSLASTDATE,currDate);
                            // Records a server timestamp under the user's ads node on the first
                            // close of a day.
                            FirebaseHelper.saveAds();
                        }

                        Prefs.savePrefs(getApplicationContext(),Prefs.ADSCOUNTER,String.valueOf(counter));
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout and strings already use the language in
        // Prefs.langcode.
        super.attachBaseContext(ContextWrapper.wrap(newBase,new Locale(Prefs.langcode)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow turned on in onCreate acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        NotifyHelper.cancel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
}
