/*
 * Builds the inside of a map marker's info window from the popup_agencia layout, with the marker's
 * title and its snippet split into lines.
 */
package co.org.quadevel.app.front;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.org.quadevel.app.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of an agency marker: its title, and its snippet (Agencia.toString(), parts joined
 * by "!") one part a line.
 */
public class PopUpWindow implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public PopUpWindow(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and makes the map call getInfoContents for
        // the inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View popup = inflater.inflate(R.layout.popup_agencia, null);
        ((TextView) popup.findViewById(R.id.lblTitulo)).setText(marker.getTitle());
        String snippet = marker.getSnippet() == null ? "" : marker.getSnippet();
        ((TextView) popup.findViewById(R.id.lblDetalle)).setText(snippet.replace("!", "\n").trim());
        return popup;
    }
}
