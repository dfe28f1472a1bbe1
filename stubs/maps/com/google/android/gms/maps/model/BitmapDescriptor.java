/*
 * Stand-in for Google Maps (not the real library): only the members the app calls. It draws no
 * map; see GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
