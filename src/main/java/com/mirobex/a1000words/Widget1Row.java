/*
 * Draws the one-row home screen widget. For each widget ID in an update, it takes a random flash
 * card from DBWork and fills RemoteViews with its word, colored by word type. Tapping the icon
 * opens MainActivity and tapping the word has it spoken. When Prefs.isWdgenabled is false, a
 * random pick may swap the card for a "locked" panel that opens the purchase action of
 * PreferenceActivity, or for a panel opening the R.string.NextApp link. Each widget's ID is the
 * request code of its pending intents, so widgets do not replace each other's intents.
 */
package com.mirobex.a1000words;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Random;

@SuppressWarnings("Duplicates")
public class Widget1Row extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1row);
        PendingIntent pendingIntent;
        PendingIntent pendingIntentTV;
        float density = context.getResources().getDisplayMetrics().density;
        FlashCard flashCard = DBWork.getRandomFlashCard(context, true);
        String prefix;
        String word;
        int frame = R.drawable.widget_frame;
        int icon = R.drawable.wdglogo;
        int background;
        int layoutPadding = 10;

        String type = flashCard.getType();
        word = flashCard.getWord();
        pendingIntent = PendingIntent.getActivity(context, appWidgetId, new Intent(context, MainActivity.class), 0);

        // From Android O on, the speak request goes as a broadcast built by ServiceStarter; on
        // earlier versions it starts HelpService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntentTV = PendingIntent.getBroadcast(context, appWidgetId, ServiceStarter.getSpeakIntent(context, flashCard.getWord()), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntentTV = PendingIntent.getService(context, appWidgetId, HelpService.getSpeakIntent(context, flashCard.getWord()), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (!Prefs.isWdgenabled(context)) {
            Random rn = new Random();
            // nextInt(3) returns 0, 1 or 2, so each of advert, gplay and the card's own type comes
            // up about a third of the time.
            int pick = rn.nextInt(3);
            if (pick == 0) {
                type = "advert";
            }
            if (pick == 1) {
                type = "gplay";
            }
            if (pick == 2) {
                type = flashCard.getType();
            }
        } else {
            type = flashCard.getType();
        }
        // The word type picks the background, and verbs get the "to " prefix. Unknown types fall
        // to blue. Advert and gplay replace the word and point both taps at the same pending
        // intent.
        switch (type) {
            case "noun":
                background = R.drawable.yellow_gradient;
                prefix = "";
                break;
            case "verb":
                background = R.drawable.pink_gradient;
                prefix = "to ";
                break;
            case "adjective":
                background = R.drawable.green_gradient;
                prefix = "";
                break;
            case "advert":
                frame = R.drawable.yellow_tape;
                background = R.color.yellowtape;
                prefix = "";
                word = "locked";
                layoutPadding = 15;
                pendingIntent = PendingIntent.getActivity(context, appWidgetId, new Intent(context, PreferenceActivity.class).setAction("purchase"), 0);
                pendingIntentTV = pendingIntent;
                icon = R.drawable.widgetheadnoads;
                break;
            case "gplay":
                background = R.color.white;
                prefix = "";
                word = "NEXT LEVEL?";
                icon = R.drawable.ic_gplay;
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(context.getResources().getString(R.string.NextApp)));
                pendingIntent = PendingIntent.getActivity(context, appWidgetId, in, 0);
                pendingIntentTV = pendingIntent;
                break;
            default:
                background = R.drawable.blue_gradient;
                prefix = "";
                break;
        }
        views.setInt(R.id.wdg1ll, "setBackgroundResource", frame);
        // Converts dp to pixels, rounded; for example, 10 dp at density 2.0 gives 20 px and 15 dp
        // at 1.5 gives 23 px.
        int padding = (int) (layoutPadding * density + 0.5f);
        views.setViewPadding(R.id.wdg1ll, 0, padding, 0, padding);
        views.setImageViewResource(R.id.wgt1iv, icon);
        views.setInt(R.id.wgt1iv, "setBackgroundResource", background);
        // The icon and word share one background, so the pair reads as a single strip.
        views.setInt(R.id.wdg1tvWord, "setBackgroundResource", background);
        views.setTextViewText(R.id.wdg1tvWord, prefix + word);
        views.setOnClickPendingIntent(R.id.wgt1iv, pendingIntent);
        views.setOnClickPendingIntent(R.id.wdg1tvWord, pendingIntentTV);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
