// Stand-in for the Facebook SDK: told directly by AccessToken.setCurrentAccessToken when the
// current token changes, from construction until stopTracking().
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    static void changed(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker t : TRACKERS) t.onCurrentAccessTokenChanged(oldToken, newToken);
    }
}
