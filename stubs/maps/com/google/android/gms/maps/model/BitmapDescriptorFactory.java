/*
 * Stand-in for Google Maps (not the real library): only the members the app calls. It draws no
 * map; see GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
