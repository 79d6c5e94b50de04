// Stand-in for Google Maps (needs the Play services app; not served): a map that draws nothing and, having no surface, sends no taps.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here, while the real map draws the location layer and throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    /**
     * The listener is dropped, so no map click ever reaches it, unlike on the real map.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public Projection getProjection() {
        return projection;
    }

    public void clear() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options == null ? null : options.getPosition());
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }
}
