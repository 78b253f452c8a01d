// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment library). A Fragment (on
// android.app.Fragment) that shows its view in a Dialog: the dialog is made before the view (so
// onCreateView can configure it), gets the view as content, is shown on start, hidden on stop and
// dismissed with the view; dismissing it removes the fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private Dialog dialog;
    private boolean viewDestroyed;
    private boolean dismissed = true;

    public DialogFragment() {
    }

    /** The dialog; null before the fragment's view is being created. */
    public Dialog getDialog() {
        return dialog;
    }

    /** Adds this fragment to the manager (which shows the dialog) and commits. */
    public void show(android.app.FragmentManager manager, String tag) {
        dismissed = false;
        viewDestroyed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /** Dismisses the dialog and removes the fragment. */
    public void dismiss() {
        dismissInternal();
    }

    private void dismissInternal() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        viewDestroyed = true;
        android.app.FragmentManager manager = getFragmentManager();
        if (manager != null && isAdded()) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dismissed = false;
        viewDestroyed = false;
    }

    /** Shows as a dialog only when not placed into a container. */
    private boolean showsDialog() {
        return getId() == 0;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        if (!showsDialog()) {
            return super.onGetLayoutInflater(savedInstanceState);
        }
        dialog = new Dialog(getActivity(), 0);
        return (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (dialog == null) {
            return;
        }
        View view = getView();
        if (view != null) {
            if (view.getParent() != null) {
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            dialog.setContentView(view);
        }
        Activity activity = getActivity();
        if (activity != null) {
            dialog.setOwnerActivity(activity);
        }
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            viewDestroyed = false;
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            viewDestroyed = true;
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    /** Called when the dialog goes away; removes the fragment unless its view is already gone. */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!viewDestroyed) {
            dismissInternal();
        }
    }
}
