/*
 * Stand-in for Google Maps (not the real library): only the members the app calls. It draws no
 * map; see GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
