// Stand-in for the AMap SDK (map renderer, location device, map search service; not served): a marker on the map, where it was put or moved, with its title and text (the map shows no info window).
package com.amap.api.maps.model;

public class Marker {
    private LatLng position;
    private final String title, snippet;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setDraggable(boolean draggable) {
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    public void remove() {
    }
}
