// Part of the plain stand-in for the org.solovyev.android.checkout billing library: the purchase flow
// object the activity checkout creates (a_2.a(listener)) and a purchase request (e_2.a(...)) reports to.
// Its result reaches the listener on the main looper.
package org.solovyev.android.checkout;

public final class PurchaseFlow {
    private final Checkout checkout;
    private final h0<Purchase> listener;
    private boolean pending;

    PurchaseFlow(Checkout checkout, h0<Purchase> listener) {
        this.checkout = checkout;
        this.listener = listener;
    }

    boolean isPending() {
        return pending;
    }

    void begin() {
        if (pending) {
            throw new IllegalArgumentException("This purchase flow is already running");
        }
        pending = true;
    }

    void succeed(final Purchase purchase) {
        checkout.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                listener.a(purchase);
            }
        });
    }

    void fail(final int response, final Exception error) {
        checkout.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                listener.a(response, error);
            }
        });
    }
}
