// Stand-in for the Facebook SDK: signs in the account named by the system property
// facebook.account ("id;firstName;lastName;email"), else the one a test made current.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private CallbackManager manager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.manager = callbackManager;
        // Only the last registration is kept, unlike the SDK, which registers each callback with
        // its own CallbackManager.
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (manager == callbackManager) callback = null;
    }

    // The result goes, on the main thread, to the callback registered last.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Ignores the activity and permissions and shows no login screen, unlike the SDK, which
        // opens Facebook login and asks for them.
        String account = System.getProperty("facebook.account");
        String[] a = account == null ? null : account.split(";", -1);
        final AccessToken token = a == null ? AccessToken.getCurrentAccessToken()
                : a.length > 2 && !a[0].isEmpty() ? new AccessToken(UUID.randomUUID().toString(), a[0]) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (a != null && token != null) {
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(a[0], a[1], a[2]));
            }
            if (callback == null) return;
            if (a != null && token == null) callback.onError(new FacebookException("Bad facebook.account: " + account));
            else if (token == null) callback.onCancel();
            else callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
