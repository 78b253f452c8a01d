// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library), called by its shrunk
// names. Built on the framework's android.app.Fragment: the framework callbacks call the short
// hooks, so subclasses may override either the framework method or the short one.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    private FragmentManager childManager;

    public Fragment() {
    }

    // ---- short hooks, called from the framework callbacks below ----

    /** Attach hook. */
    public void a(Context context) {
    }

    /** Activity-created hook: the host activity has made its views. */
    public void b(Bundle savedInstanceState) {
    }

    /** Create-view hook; no view by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Create hook. */
    public void c(Bundle savedInstanceState) {
    }

    /** Resume hook. */
    public void U() {
    }

    /** Pause hook. */
    public void T() {
    }

    /** Stop hook. */
    public void S() {
    }

    /** Destroy hook. */
    public void P() {
    }

    /** Options menu creation hook. */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** Options item hook; true when handled. */
    public boolean b(MenuItem item) {
        return false;
    }

    // ---- short accessors ----

    /** Sets the arguments. */
    public void m(Bundle args) {
        setArguments(args);
    }

    /** Whether the fragment is added to its activity. */
    public final boolean G() {
        return isAdded();
    }

    /** Whether the fragment is resumed. */
    public final boolean L() {
        return isResumed();
    }

    /** The host activity, or null while detached. */
    public final FragmentActivity f() {
        return (FragmentActivity) getActivity();
    }

    /** The host context, or null while detached. */
    public final Context l() {
        return getContext();
    }

    /** The host's resources. */
    public final Resources x() {
        return getResources();
    }

    /** The manager of fragments placed inside this fragment's own layout. */
    public final FragmentManager k() {
        android.app.FragmentManager platform = getChildFragmentManager();
        if (childManager == null || childManager.platform != platform) {
            childManager = new FragmentManager(platform);
        }
        return childManager;
    }

    /** A string resource. */
    public final String a(int resId) {
        return getString(resId);
    }

    /** Starts an activity from this fragment. */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** Whether this fragment adds items to the options menu. */
    public final void g(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    // ---- framework callbacks ----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        b(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        U();
    }

    @Override
    public void onPause() {
        super.onPause();
        T();
    }

    @Override
    public void onStop() {
        super.onStop();
        S();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return b(item);
    }
}
