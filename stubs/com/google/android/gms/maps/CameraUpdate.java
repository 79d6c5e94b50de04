// Stand-in for Google Maps (needs the Play services app; not served): a camera move (the stand-in map has no camera).
package com.google.android.gms.maps;

public class CameraUpdate {
}
