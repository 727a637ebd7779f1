package com.mirobex.a1000words;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirobex.flashcardcommon.Ad;
import com.mirobex.flashcardcommon.IAdsCallbacks;

/**
 * Shows the help text named by the "helpID" extra until the user turns it off; for "watchAD2" it
 * offers the video ad instead and answers RESULT_OK when it was watched or none could be shown.
 */
public class HelpDlg extends Activity implements IAdsCallbacks {

    String helpID;
    Ad ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_dlg);
        // The dialog takes the screen's width, so the text, the box and OK all fit.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        helpID = getIntent().getStringExtra("helpID");
        ((TextView) findViewById(R.id.tvHelp)).setText(getResources().getIdentifier(helpID, "string", getPackageName()));
        if (helpID.equals(Prefs.PREFWATCHAD2)) {
            findViewById(R.id.cbHelpOff).setVisibility(View.GONE);
            ((Button) findViewById(R.id.btHelpOk)).setText(R.string.watch);
            ad = new Ad(this, this, getResources().getString(R.string.videAD), null);
        }
    }

    public void onClick(View v) {
        if (ad != null) {
            ad.showVideoAd();
        } else {
            if (((CheckBox) findViewById(R.id.cbHelpOff)).isChecked()) {
                Prefs.savePrefs(this, helpID, "false");
            }
            finish();
        }
    }

    @Override
    public void onRewardVideo(int action) {
        // A video closed before its reward does not let the user go on.
        if (action == Ad.VIDEO_NOT_AVAILABLE || action == Ad.VIDEO_REWARDED) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) ad.destroy();
    }

    // Offers the speech engine once; PREFDOWNLOAD keeps it from being offered again.
    public static void showDialogueDownload(final Context context) {
        Prefs.savePrefs(context, Prefs.PREFDOWNLOAD, "true");
        new AlertDialog.Builder(context)
                .setMessage(R.string.downloadTTS)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Prefs.ENGINE_URI)));
                    }
                })
                .setNegativeButton(R.string.No, null)
                .show();
    }
}
