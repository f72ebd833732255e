// Stand-in for Fabric's SDK, which no registry serves: only the member that the app calls.
// It starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
