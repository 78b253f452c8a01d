// Stands in for the activity checkout (shrunk name a_2) of the org.solovyev.android.checkout billing
// library. Plain stand-in: adds the purchase flow a(listener) and the activity-result hook to Checkout.
// No store screen is ever launched, so there is never an activity result to take.
package org.solovyev.android.checkout;

import android.content.Intent;

public class a_2 extends Checkout {
    private PurchaseFlow flow;

    a_2() {
    }

    /**
     * Creates the purchase flow reporting to listener, to be passed to e_2.a(...). Throws
     * IllegalArgumentException while an earlier flow still waits for its result.
     */
    public PurchaseFlow a(n<Purchase> listener) {
        if (flow != null && flow.isPending()) {
            throw new IllegalArgumentException("A purchase flow is already running");
        }
        flow = new PurchaseFlow(this, listener);
        return flow;
    }

    /** The activity's onActivityResult hook: nothing to do, no store screen is launched. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void c() {
        super.c();
        flow = null;
    }
}
