/*
 * Shows the leaderboard: after the base setup it asks FirebaseHelper for the leaders, and when the
 * callback delivers the list, it binds a LeadersArrayAdapter to the list view. The layout and the
 * ad view id are supplied to ActivityTemplate through the overrides.
 */
package com.mirobex.a1000words;

import android.os.Bundle;
import android.widget.ListView;

import com.mirobex.flashcardcommon.Leader;

import java.util.ArrayList;

public class LeaderboardActivity extends ActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_leaderboard);

        // Until the callback arrives the list has no adapter and shows no rows.
        FirebaseHelper.getLeaders(new FirebaseHelper.ICloudLeaders() {
            @Override
            public void OnGetLeaders(ArrayList<Leader> leaders) {
                ListView listView = findViewById(R.id.leader);
                LeadersArrayAdapter arrayAdapter = new LeadersArrayAdapter(getContext(),
                        R.layout.leaders_list_item, leaders);
                listView.setAdapter(arrayAdapter);
            }
        });
    }

    @Override
    protected int getAdView() {
        return R.id.adViewLeaders;
    }

    @Override
    int getLayoutID() {
        return R.layout.activity_leaderboard;
    }
}
