/*
 * Stand-in for Google Maps (not the real library): only the members the app calls. It draws no
 * map: it keeps its markers and camera, and its view is a list with the camera on the first row
 * and one row per visible marker title; tapping a marker's row calls the marker click listener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    private OnMarkerClickListener markerClickListener;
    private ListView view;

    void setView(ListView view) {
        this.view = view;
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The listener's result is ignored here; Google Maps, on false, also centers the
                // marker and opens its info window.
                if (position > 0 && markerClickListener != null) {
                    markerClickListener.onMarkerClick(visibleMarkers().get(position - 1));
                }
            }
        });
        refresh();
    }

    View getView() {
        return view;
    }

    public void setMapType(int type) {
    }

    /**
     * Ignored here; Google Maps shows the my-location layer and throws SecurityException without
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        refresh();
        return marker;
    }

    public void clear() {
        markers.clear();
        refresh();
    }

    /**
     * The camera is set at once here, with none of the animation Google Maps runs.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        refresh();
    }

    private List<Marker> visibleMarkers() {
        List<Marker> visibles = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                visibles.add(marker);
            }
        }
        return visibles;
    }

    private void refresh() {
        if (view == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        rows.add(camera == null ? "Mapa" : "Mapa en " + camera.target + ", zoom " + camera.zoom);
        for (Marker marker : visibleMarkers()) {
            rows.add(marker.getTitle());
        }
        view.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
