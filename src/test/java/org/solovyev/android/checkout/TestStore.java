package org.solovyev.android.checkout;

/**
 * Test-only access to the billing stand-in's store: makes it answer paid for a test.
 */
public final class TestStore {
    private TestStore() {
    }

    /** A purchase of this sku succeeds from now on. */
    public static void pay(String sku) {
        StoreState.paidSkus.add(sku);
    }

    /** The store lists this purchase, bought or refunded. */
    public static void owned(String sku, boolean purchased) {
        StoreState.purchases.add(new Purchase(sku, purchased ? Purchase.State.PURCHASED : Purchase.State.REFUNDED));
    }

    /** The store offers this sku at this price. */
    public static void price(String sku, String price, long micros, String currency) {
        StoreState.skuDetails.put(sku, new o0(sku, price, micros, currency));
    }

    public static void reset() {
        StoreState.reset();
    }
}
