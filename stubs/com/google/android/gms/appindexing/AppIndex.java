/* Stand-in for Google app indexing, which can't be had here; the app's uses of it are dead code. */
package com.google.android.gms.appindexing;

public class AppIndex {
    public static final String API = "AppIndex.API";
}
