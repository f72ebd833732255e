// Stand-in for Crashlytics, which no registry serves: only the members that the app calls.
// Its log goes to Android's log instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
