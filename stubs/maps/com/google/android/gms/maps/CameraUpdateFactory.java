/*
 * Stand-in for Google Maps (not the real library): only the members the app calls. It draws no
 * map; see GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
