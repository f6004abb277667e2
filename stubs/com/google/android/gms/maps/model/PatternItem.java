// Stand-in for Google Maps' PatternItem: one stroke of a polyline pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
}
