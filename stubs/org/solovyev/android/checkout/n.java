// Stands in for the empty request listener class (shrunk name n) of the org.solovyev.android.checkout
// billing library. Plain stand-in: both callbacks do nothing, so subclasses override only what they need.
package org.solovyev.android.checkout;

public class n<R> implements h0<R> {
    @Override
    public void a(R result) {
    }

    @Override
    public void a(int response, Exception e) {
    }
}
