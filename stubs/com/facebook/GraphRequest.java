// Stand-in for the Facebook SDK: Graph requests answered locally. "me" gives the email when asked
// for and the facebook.account setting has it; there are no friends.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final Object callback;
    private Bundle parameters;

    private GraphRequest(AccessToken token, Object callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    // Only the current token is valid; any other gets a null result.
    void run() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        boolean valid = token != null && current != null && token.getToken().equals(current.getToken());
        // A token that is not current gives a null result with an empty response here; the real
        // SDK reports the error in the response.
        if (callback instanceof GraphJSONArrayCallback) {
            ((GraphJSONArrayCallback) callback).onCompleted(valid ? new JSONArray() : null, new GraphResponse());
        } else {
            ((GraphJSONObjectCallback) callback).onCompleted(valid ? me(token.userId) : null, new GraphResponse());
        }
    }

    // The app reads only the email: given when asked for and the facebook.account setting has one.
    private JSONObject me(String id) {
        String[] a = System.getProperty("facebook.account", "").split(";", -1);
        JSONObject object = new JSONObject();
        try {
            if (a.length > 3 && a[0].equals(id) && !a[3].isEmpty() && parameters != null
                    && parameters.getString("fields", "").contains("email")) object.put("email", a[3]);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return object;
    }
}
