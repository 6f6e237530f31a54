/* Stand-in for the OneSignal push-notification SDK: the push service can't be had here, so starting it does nothing. */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public void init() {
        }
    }
}
