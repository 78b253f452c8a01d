/*
 * Base fragment giving subclasses shortcuts to app-wide objects held by LibraryApplication: the
 * audio status controller, the analytics Tracker, and a helper that closes the soft keyboard.
 */
package ru.brarevel.library.helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;

import ru.brarevel.library.LibraryApplication;

/**
 * Gives the app's fragments the audio status controller, the analytics tracker and the keyboard.
 */
public class BaseFragment extends Fragment {

    public AudioStatusController getAudioStatusController() {
        return LibraryApplication.getServices();
    }

    public Tracker getTracker() {
        return LibraryApplication.getInstance().getTracker();
    }

    public void hideKeyboard(View view) {
        // Does nothing when there is no view or the fragment has no context; the view supplies the
        // window token the keyboard is closed for.
        if (view != null && getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
