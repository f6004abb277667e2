/*
 * Holds everything known about one drawn map marker: the Marker itself, its anchor offset, pixel
 * width and height, two visibility flags, a rotation flag, a pulse GroundOverlay and its
 * ValueAnimator. HTMapModel fills it in step by step, chaining setMarker and setAnchor. Rotation
 * and marker visibility both default to true, and isVisible tracks the last value set on the map
 * marker.
 */
package com.dranetec.lib.internal.consumer.models;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

public class HTMarker {

    private Marker marker;
    private float[] anchor;
    /**
     * Written by both setVisibility and setVisible, so it can differ from the Marker's own state
     * after setVisible.
     */
    private boolean isVisible = true;
    private int width;
    private int height;
    private boolean rotateMarker = true;
    /**
     * A separate flag from isVisible; nothing in this class links the two.
     */
    private boolean isMarkerVisible = true;
    private GroundOverlay heroMarkerPulse;
    private ValueAnimator valueAnimator;
    boolean mAnimate;

    public HTMarker() {

    }

    /**
     * The float array is stored as passed, so later changes to it by the caller show up here.
     */
    public HTMarker(Marker marker, float[] floats) {
        this.marker = marker;
        this.anchor = floats;

    }

    public float[] getAnchor() {
        return anchor;
    }

    public int getHeight() {
        return height;
    }

    public GroundOverlay getHeroMarkerPulse() {
        return heroMarkerPulse;
    }

    public Marker getMarker() {
        return marker;
    }

    public ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAnimate() {

        return mAnimate;
    }

    public boolean isMarkerVisible() {
        return isMarkerVisible;
    }

    public boolean isRotateMarker() {
        return rotateMarker;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Returns this so a call can chain setMarker(...).setAnchor(...).
     */
    public HTMarker setAnchor(float[] anchor) {
        this.anchor = anchor;
        return this;
    }

    public void setAnimate(boolean animate) {
        this.mAnimate = animate;
    }

    public void setDimension(int w, int h) {
        this.width = w;
        this.height = h;

    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeroMarkerPulse(GroundOverlay heroMarkerPulse) {
        this.heroMarkerPulse = heroMarkerPulse;
    }

    public HTMarker setMarker(Marker marker) {
        this.marker = marker;
        return this;
    }

    public void setMarkerVisible(boolean markerVisible) {
        isMarkerVisible = markerVisible;
    }

    public void setRotateMarker(boolean rotateMarker) {
        this.rotateMarker = rotateMarker;
    }

    public void setValueAnimator(ValueAnimator valueAnimator) {
        this.valueAnimator = valueAnimator;
    }

    /**
     * Shows or hides the Marker on the map and records the state; the marker must be non-null.
     */
    public void setVisibility(boolean visibility) {

        this.marker.setVisible(visibility);
        this.isVisible = visibility;
    }

    /**
     * Changes only the stored flag; the Marker on the map keeps its current visibility.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
