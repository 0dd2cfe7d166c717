// Stand-in for the Fabric SDK, which no registry here serves: with() accepts the kits and
// sets nothing up.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
