// Stands in for Purchase of the org.solovyev.android.checkout billing library. Plain stand-in: a store
// purchase with its sku (field a) and its state (field c).
package org.solovyev.android.checkout;

public final class Purchase {
    /** The purchased sku (product id). */
    public final String a;
    /** The state of the purchase. */
    public final State c;

    /** Only the stand-in store and test code (same package) make purchases. */
    Purchase(String sku, State state) {
        this.a = sku;
        this.c = state;
    }

    public enum State {
        PURCHASED,
        REFUNDED
    }

    @Override
    public String toString() {
        return "Purchase{" + a + ", " + c + "}";
    }
}
