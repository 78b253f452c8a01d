// Stands in for Billing of the org.solovyev.android.checkout billing library (the app's connection to
// the Play Store billing service). Plain stand-in: no store is connected here, so every checkout built
// on it answers "unpaid" (see StoreState for the only way a test can change that).
package org.solovyev.android.checkout;

import android.content.Context;
import android.util.Log;

public class Billing {
    static final String TAG = "BillingStandIn";

    public Billing(Context context, DefaultConfiguration configuration) {
        Log.i(TAG, "Billing stand-in created: no store is connected, purchases answer unpaid");
    }

    /** The app's billing settings; only the store's public key is asked for. */
    public abstract static class DefaultConfiguration {
        public abstract String getPublicKey();
    }
}
