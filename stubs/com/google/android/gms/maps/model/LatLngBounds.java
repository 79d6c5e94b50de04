// Stand-in for Google Maps (needs the Play services app; not served): bounds built from at least one point (the stand-in map's camera doesn't move, so no box is kept).
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean included;

        public Builder include(LatLng p) {
            included = true;
            return this;
        }

        public LatLngBounds build() {
            if (!included) throw new IllegalStateException("no included points");
            return new LatLngBounds();
        }
    }
}
