// Stands in for the billing requests (shrunk name e_2) of the org.solovyev.android.checkout billing
// library. Plain stand-in: billing is reported supported, and a purchase is refused by the store unless
// a test marked its sku paid in StoreState. Results reach the listeners on the main looper.
package org.solovyev.android.checkout;

import android.util.Log;

public final class e_2 {
    /** The store's response code for an item it does not sell. */
    private static final int ITEM_UNAVAILABLE = 4;

    private final Checkout checkout;

    e_2(Checkout checkout) {
        this.checkout = checkout;
    }

    /** Asks whether billing of the product type ("inapp") is supported: it is. */
    public void b(final String product, final h0<Object> listener) {
        checkout.post(new Runnable() {
            @Override
            public void run() {
                listener.a((Object) null);
            }
        });
    }

    /**
     * Purchases sku of the product type; the result goes to the flow's listener: success with the
     * purchase if the sku is paid, otherwise the store's refusal.
     */
    public void a(String product, String sku, String payload, PurchaseFlow flow) {
        if (flow == null) {
            throw new IllegalArgumentException("No purchase flow");
        }
        flow.begin();
        Purchase purchase = StoreState.buy(sku);
        if (purchase != null) {
            Log.i(Billing.TAG, "Purchase of " + sku + " succeeded");
            flow.succeed(purchase);
        } else {
            Log.i(Billing.TAG, "Purchase of " + sku + " refused: not paid");
            flow.fail(ITEM_UNAVAILABLE, new Exception("The store refused " + sku + ": not paid"));
        }
    }
}
