// Stand-in for the Facebook SDK: told directly by Profile.setCurrentProfile when the current
// profile changes, from construction until stopTracking().
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKERS = new CopyOnWriteArrayList<>();

    public ProfileTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    static void changed(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker t : TRACKERS) t.onCurrentProfileChanged(oldProfile, newProfile);
    }
}
