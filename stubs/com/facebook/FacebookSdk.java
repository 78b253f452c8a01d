// Stands in for FacebookSdk of the Facebook SDK. Plain stand-in: sdkInitialize(context), the SDK's
// initialisation, only logs; nothing is contacted.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Initialises the SDK. */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookStandIn", "SDK stand-in initialised; nothing is contacted");
    }
}
