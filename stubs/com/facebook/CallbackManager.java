// Stand-in for the Facebook SDK's CallbackManager (real names). The stand-in login answers by a
// main-thread post, not through an activity result, so no result is ever for it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
