package ru.brarevel.library.helpers;

/**
 * A one-method listener the screens hand to each other; data depends on the caller.
 */
public interface Callback {
    void call(Object data);
}
