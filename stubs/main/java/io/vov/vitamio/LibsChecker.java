// Stand-in for Vitamio's LibsChecker: the real one unpacks native player libraries on a device;
// on the JVM there is nothing to unpack, so the libraries are always reported ready.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
