// Stand-in for Google Play services maps (com.google.android.gms.maps): not usable without the Play services app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
