// Stands in for the request listener interface (shrunk name h0) of the org.solovyev.android.checkout
// billing library. Plain stand-in: a success callback a(result) and an error callback a(response, error).
package org.solovyev.android.checkout;

public interface h0<R> {
    /** The request succeeded with this result. */
    void a(R result);

    /** The request failed with a store response code and the error behind it. */
    void a(int response, Exception e);
}
