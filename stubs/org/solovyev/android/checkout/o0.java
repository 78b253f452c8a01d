// Stands in for the store product (sku details, shrunk name o0) of the org.solovyev.android.checkout
// billing library. Plain stand-in: id (a), formatted price (b) and price (c: micros a, currency code b).
package org.solovyev.android.checkout;

public final class o0 {
    /** The sku (product id). */
    public final String a;
    /** The price formatted for display, e.g. "75,00 ₽". */
    public final String b;
    /** The price as amount and currency. */
    public final Price c;

    /** Only test code (same package) describes store products; main code never does. */
    o0(String sku, String formattedPrice, long amountMicros, String currencyCode) {
        this.a = sku;
        this.b = formattedPrice;
        this.c = new Price(amountMicros, currencyCode);
    }

    public static final class Price {
        /** The amount in millionths of the currency unit. */
        public final long a;
        /** The ISO 4217 currency code. */
        public final String b;

        Price(long amountMicros, String currencyCode) {
            this.a = amountMicros;
            this.b = currencyCode;
        }
    }
}
