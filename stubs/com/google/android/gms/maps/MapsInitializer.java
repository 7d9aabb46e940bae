// Stand-in for Google Play services maps (com.google.android.gms.maps): not usable without the Play services app.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean initialized;

    /** Marks the maps API as ready; always succeeds here. */
    public static synchronized int initialize(Context context) {
        initialized = true;
        return 0;
    }
}
