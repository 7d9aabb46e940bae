// Stand-in for Google Play services maps (com.google.android.gms.maps.model): not usable without the Play services app.
package com.google.android.gms.maps.model;

/** A marker icon: a default marker of a hue, or a drawable resource. */
public final class BitmapDescriptor {
    final float hue;
    final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
