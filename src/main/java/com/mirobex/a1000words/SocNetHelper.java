/*
 * Connects Facebook login with the User singleton and Firebase Auth, and shares links through
 * Facebook. login registers a result callback and opens the permission request. On success it
 * fills User from the profile and a batched Graph request, then signs in to Firebase with the same
 * token. Each stage is reported through the static ILogin callback with one of the status codes
 * below. The hosting Activity must pass its activity results to getCallbackManager so the login
 * and share callbacks fire, and call destroy when done.
 */
package com.mirobex.a1000words;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.mirobex.flashcardcommon.ILogin;
import com.mirobex.flashcardcommon.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocNetHelper {
    /**
     * Second argument of OnFBAuth: the two successes are positive, while cancellation, error and a
     * cleared token are negative.
     */
    public static final int  LOGIN_SUCCESSFULL=1, LOGIN_CANCELLED = -2, TOKEN_CHANGED = -1, LOGIN_ERROR = -3, FB_DATA_SUCCES = 3;

    /**
     * Read permissions requested at login; email is the field the Graph "me" request below stores.
     */
    static final String[] PERMISSIONS = new String[] {
            "public_profile", "email", };
    Context context;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private AccessTokenTracker tracker;
 /**
  * Static and overwritten by each constructor, so the latest helper's callback also receives the
  * reports from the static userInit.
  */
 private static ILogin ilogin;
    private ProfileTracker profileTracker;

    public SocNetHelper(Context context, ILogin loginCallback) {
        callbackManager = CallbackManager.Factory.create();
        this.context = context;
        this.ilogin = loginCallback;
        loginManager = LoginManager.getInstance();
        // Reports only a token that became null, such as after logout; a replaced but valid token
        // is not reported.
        tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken==null)
                ilogin.OnFBAuth(false, TOKEN_CHANGED);
            }
        };
    }

    public void login() {
        // This callback fires only after the host activity forwards the login result to
        // callbackManager.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
               userInit(loginResult.getAccessToken());
                Facebook2FirebaseAuth(loginResult.getAccessToken());
                // Reported right away, before the Graph data and the Firebase sign-in finish;
                // those report later through FB_DATA_SUCCES and OnFireBaseAuth.
                ilogin.OnFBAuth(true, LOGIN_SUCCESSFULL);
            }

            @Override
            public void onCancel() {
                ilogin.OnFBAuth(false, LOGIN_CANCELLED);
            }

            @Override
            public void onError(FacebookException error) {
                ilogin.OnFBAuth(false, LOGIN_ERROR);
            }
        });
        // context must be an Activity, otherwise this cast throws ClassCastException.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList(PERMISSIONS));
    }
    public static void userInit(final AccessToken currentAccessToken) {

        // A null or expired token does nothing, and then no FB_DATA_SUCCES is reported.
        if (currentAccessToken != null && !currentAccessToken.isExpired()) {
            if (Profile.getCurrentProfile() == null) {
                // With no cached profile yet, a tracker waits for the first profile change, copies
                // it into User and stops itself. The names therefore arrive after this method
                // returns.
                new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(
                            Profile oldProfile,
                            Profile currentProfile) {
                        User.getInstance().setName(currentProfile.getFirstName());
                        User.getInstance().setLastName(currentProfile.getLastName());
                        User.getInstance().setFacebookUserID(currentProfile.getId());
                        stopTracking();
                    }
                };
            } else {
                Profile profile = Profile.getCurrentProfile();
                User.getInstance().setName( profile.getFirstName());
                User.getInstance().setLastName( profile.getLastName());
                User.getInstance().setFacebookUserID( profile.getId());
            }
            // Email comes from a separate "me" request. It is stored only if the response contains
            // it, and a JSON error is just printed.
            GraphRequest getEmailGR = GraphRequest.newMeRequest(currentAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {//get Email
                        @Override
                        public void onCompleted(JSONObject object,GraphResponse response) {
                            if (object != null && object.has("email"))
                                try {
                                    User.getInstance().setEmail(object.getString("email"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    });
            Bundle parameters = new Bundle();
            // Asks for id, name and email, although only email is read in the callback.
            parameters.putString("fields", "id,name,email");
            getEmailGR.setParameters(parameters);
            GraphRequest getFriendsGR = GraphRequest.newMyFriendsRequest(currentAccessToken,
                    new GraphRequest.GraphJSONArrayCallback() {//get Friends list
                        @Override
                        public void onCompleted(
                                JSONArray jsonArray,
                                GraphResponse response) {
                            if (jsonArray != null) {
                                Map<String, String> friends = new HashMap<>();
                                try {
                                    // Builds an id-to-name map, e.g. [{id:"7",name:"A"}] becomes
                                    // {7=A}. A duplicate id keeps the last name, and a JSON error
                                    // skips setFriends entirely.
                                    for (int i = 0; i < jsonArray.length(); i++)
                                        friends.put(jsonArray.getJSONObject(i).getString("id"),
                                                jsonArray.getJSONObject(i).getString("name"));
                                    User.getInstance().setFriends(friends);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // Both requests run as one batch, and the batch callback fires once after both
            // complete, whether or not each succeeded.
            GraphRequestBatch graphRequestBatch = new GraphRequestBatch(getEmailGR, getFriendsGR);
            graphRequestBatch.addCallback(new GraphRequestBatch.Callback() {
                @Override
                public void onBatchCompleted(GraphRequestBatch graphRequests) {

                    if (ilogin!=null) ilogin.OnFBAuth(true, FB_DATA_SUCCES);
                }
            });
            graphRequestBatch.executeAsync();
        }
    }
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void Facebook2FirebaseAuth(AccessToken token) {
        // The Facebook access token string is exchanged for a Firebase credential.
        AuthCredential firebasecredential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth.getInstance().signInWithCredential(firebasecredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // Runs on failure too: the user info is saved only after a successful sign-in,
                // and OnFireBaseAuth reports the outcome.
                if (task.isSuccessful()) FirebaseHelper.saveUserInfo(User.getInstance());
                ilogin.OnFireBaseAuth(task.isSuccessful());
            }
        });
    }

    public void logout() {
        // User data is cleared before the Facebook session ends.
        User.getInstance().logOut();
        loginManager.logOut();
    }

    public void postLink(String url) {

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
            // Needs an Activity context; share results come through the same callbackManager as
            // login.
            ShareDialog shareDialog=new ShareDialog((Activity) context);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });
         shareDialog.show(content);
    }

    public void destroy() {
        // Stops token-change reports and detaches the login callback from callbackManager.
        tracker.stopTracking();
        loginManager.unregisterCallback(callbackManager);
    }
}
