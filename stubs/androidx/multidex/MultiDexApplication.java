// Stand-in for androidx.multidex.MultiDexApplication (AndroidX MultiDex library). The JVM loads all
// classes from one class path, so there is nothing to install: a plain Application.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
