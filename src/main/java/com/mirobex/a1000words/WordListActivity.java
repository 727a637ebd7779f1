package com.mirobex.a1000words;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the words whose ids come in the "failed" extra (a comma list) with their translations.
 */
public class WordListActivity extends ActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<FlashCard> words = DBWork.getWordList(this,
                getIntent().getStringExtra(Prefs.DBNAME), getIntent().getStringExtra(Prefs.FAILED));
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<FlashCard>(this, android.R.layout.simple_list_item_2, android.R.id.text1, words) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                FlashCard card = words.get(position);
                String translation = card.getTranslation1();
                if (card.getTranslation2() != null && !card.getTranslation2().equals("")) {
                    translation += ", " + card.getTranslation2();
                }
                ((TextView) view.findViewById(android.R.id.text1)).setText(card.getWord());
                ((TextView) view.findViewById(android.R.id.text2)).setText(translation);
                return view;
            }
        });
    }

    @Override
    int getAdView() {
        return 0;
    }

    @Override
    int getLayoutID() {
        return android.R.layout.list_content;
    }
}
