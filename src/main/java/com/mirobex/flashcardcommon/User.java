/*
 * Holds the signed-in user's profile in the one shared instance that getInstance returns. The
 * sign-in code fills it through the setters, other code reads it through the getters, and logOut
 * clears every field, so after it each getter returns null until the next sign-in fills it again.
 */
package com.mirobex.flashcardcommon;

import java.util.Locale;
import java.util.Map;

/**
 * The signed-in user, kept in memory only. Saved to the cloud through its public getters.
 */
public class User {

    /**
     * Created once when the class loads; the private constructor keeps it the only instance, so
     * every caller shares the same fields.
     */
    private static final User instance = new User();

    private String name;
    private String lastName;
    private String facebookUserID;
    private String email;
    private Map<String, String> friends;

    private User() {
    }

    public static User getInstance() {
        return instance;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getFacebookUserID() { return facebookUserID; }
    public void setFacebookUserID(String facebookUserID) { this.facebookUserID = facebookUserID; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public Map<String, String> getFriends() { return friends; }
    public void setFriends(Map<String, String> friends) { this.friends = friends; }

    /**
     * The device locale in lower case, e.g. "en_us".
     */
    public String getLocale() {
        // Read on each call, so a change of the device locale shows up on the next call; with no
        // country set only the language part is returned.
        return Locale.getDefault().toString().toLowerCase();
    }

    /**
     * Clears only the in-memory fields; the locale comes from the device and is untouched.
     */
    public void logOut() {
        name = null;
        lastName = null;
        facebookUserID = null;
        email = null;
        friends = null;
    }
}
