// Stand-in for the Facebook SDK: shares a link through Android's own share sheet, then reports
// success to the registered callback on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String url = content.getContentUrl() == null ? null : content.getContentUrl().toString();
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url), null));
        final FacebookCallback<Sharer.Result> cb = callback;
        // Reports success whatever the user does, unlike the real dialog.
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(new Sharer.Result()));
    }
}
