// Stands in for the inventory (shrunk name s) of the org.solovyev.android.checkout billing library.
// Plain stand-in: a request (d_2) asks for sku details and/or purchases; the answer (c_2, one b_2 per
// product type) is read from StoreState and reaches the callback (a_2) on the main looper. Unpaid store:
// no skus, no purchases.
package org.solovyev.android.checkout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class s {
    private final Checkout checkout;

    s(Checkout checkout) {
        this.checkout = checkout;
    }

    /** Loads what the request asks for and posts callback.a(products) on the main looper. */
    public void a(d_2 request, final a_2 callback) {
        final c_2 products = load(request);
        checkout.post(new Runnable() {
            @Override
            public void run() {
                callback.a(products);
            }
        });
    }

    private static c_2 load(d_2 request) {
        List<Purchase> purchases = request.purchases
                ? new ArrayList<>(StoreState.purchases) : Collections.<Purchase>emptyList();
        Map<String, b_2> byProduct = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : request.skus.entrySet()) {
            List<o0> found = new ArrayList<>();
            for (String sku : entry.getValue()) {
                o0 details = StoreState.skuDetails.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
            byProduct.put(entry.getKey(), new b_2(found, purchases));
        }
        return new c_2(byProduct, purchases);
    }

    /** What an inventory load asks for. */
    public static final class d_2 {
        private final Map<String, Set<String>> skus = new LinkedHashMap<>();
        private boolean purchases;

        private d_2() {
        }

        public static d_2 c() {
            return new d_2();
        }

        /** Asks for the details of these skus of the product type. */
        public d_2 a(String product, List<String> skuIds) {
            Set<String> set = skus.get(product);
            if (set == null) {
                set = new LinkedHashSet<>();
                skus.put(product, set);
            }
            if (skuIds != null) {
                set.addAll(skuIds);
            }
            return this;
        }

        /** Asks for all purchases. */
        public d_2 b() {
            purchases = true;
            return this;
        }
    }

    /** Receives a loaded inventory. */
    public interface a_2 {
        void a(c_2 products);
    }

    /** A loaded inventory: one b_2 per product type. */
    public static final class c_2 {
        private final Map<String, b_2> byProduct;
        private final List<Purchase> purchases;

        c_2(Map<String, b_2> byProduct, List<Purchase> purchases) {
            this.byProduct = byProduct;
            this.purchases = purchases;
        }

        public b_2 a(String product) {
            b_2 found = byProduct.get(product);
            return found != null ? found : new b_2(Collections.<o0>emptyList(), purchases);
        }
    }

    /** The loaded skus and purchases of one product type. */
    public static final class b_2 {
        /** Whether the product type is supported by the store (always). */
        public final boolean b;
        private final List<o0> skus;
        private final List<Purchase> purchases;

        b_2(List<o0> skus, List<Purchase> purchases) {
            this.b = true;
            this.skus = Collections.unmodifiableList(skus);
            this.purchases = Collections.unmodifiableList(purchases);
        }

        public List<o0> b() {
            return skus;
        }

        public List<Purchase> a() {
            return purchases;
        }

        /** The loaded sku with this id, or null. */
        public o0 a(String sku) {
            for (o0 details : skus) {
                if (details.a.equals(sku)) {
                    return details;
                }
            }
            return null;
        }
    }
}
