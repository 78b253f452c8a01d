// Stands in for Checkout of the org.solovyev.android.checkout billing library. Plain stand-in: start b(),
// stop c(), "when ready" b(listener) handing out the billing requests (e_2) on the main looper, and the
// inventory a(). Nothing reaches a store; results come from StoreState (unpaid unless a test fills it).
package org.solovyev.android.checkout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Checkout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<c_2> waiting = new ArrayList<>();
    private boolean started;

    Checkout() {
    }

    /** Creates the checkout of an activity. */
    public static a_2 a(Activity activity, Billing billing) {
        return new a_2();
    }

    /** Starts the checkout; listeners that were waiting for it get their requests now. */
    public void b() {
        started = true;
        for (c_2 listener : waiting) {
            deliverReady(listener);
        }
        waiting.clear();
    }

    /** Stops the checkout: results not yet delivered are dropped. */
    public void c() {
        started = false;
        waiting.clear();
    }

    /** Calls listener.a(requests) on the main looper once the checkout is started. */
    public void b(c_2 listener) {
        if (started) {
            deliverReady(listener);
        } else {
            waiting.add(listener);
        }
    }

    /** The inventory: products and purchases of the store. */
    public s a() {
        return new s(this);
    }

    boolean isStarted() {
        return started;
    }

    /** Runs the delivery on the main looper if the checkout is still started by then. */
    void post(final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    delivery.run();
                }
            }
        });
    }

    private void deliverReady(final c_2 listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(new e_2(Checkout.this));
            }
        });
    }

    /** Listener of a ready checkout; a(requests) does nothing unless overridden. */
    public abstract static class c_2 {
        public void a(e_2 requests) {
        }
    }
}
