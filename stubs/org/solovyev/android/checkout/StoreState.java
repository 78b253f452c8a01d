// Part of the plain stand-in for the org.solovyev.android.checkout billing library (no such class in the
// library): the stand-in store's whole state. Package-private and never written by main code, so the app
// always meets an unpaid store: no purchases, no sku details, and every purchase attempt refused. Only a
// test helper placed in package org.solovyev.android.checkout (src/test/java) may fill it to make the
// store answer "paid".
package org.solovyev.android.checkout;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class StoreState {
    /** Skus the user pays for when asked: a purchase flow of one of them succeeds. */
    static final Set<String> paidSkus = ConcurrentHashMap.newKeySet();

    /** Purchases the store lists in the inventory (a successful purchase flow adds its purchase). */
    static final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    /** Store products by sku, as returned for an inventory's sku request. */
    static final Map<String, o0> skuDetails = new ConcurrentHashMap<>();

    private StoreState() {
    }

    /** Empties the store: back to unpaid. */
    static synchronized void reset() {
        paidSkus.clear();
        purchases.clear();
        skuDetails.clear();
    }

    /**
     * A purchase attempt of sku. Returns the purchase (listed from then on) when the sku is paid,
     * or null when the store refuses it.
     */
    static synchronized Purchase buy(String sku) {
        if (sku == null || !paidSkus.contains(sku)) {
            return null;
        }
        for (Purchase purchase : purchases) {
            if (sku.equals(purchase.a) && purchase.c == Purchase.State.PURCHASED) {
                return purchase;
            }
        }
        Purchase purchase = new Purchase(sku, Purchase.State.PURCHASED);
        purchases.add(purchase);
        return purchase;
    }
}
