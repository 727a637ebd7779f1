// Stand-in for the Facebook SDK: where an Activity passes its results. The stand-in login and
// share report to their callbacks directly, so no activity result is ever claimed here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
