/*
 * Stand-in for Google Maps (not the real library): only the members the app calls. It draws no
 * map; see GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMap().setView(new ListView(getActivity()));
        return getMap().getView();
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
