/*
 * Describes one map marker: its LatLng position, an anchor array, an optional View or resource
 * int, a string id, a Type and a tag, plus rotation, z-index and animate settings. The
 * constructors that take a position and a type generate a random UUID id. The full constructor
 * keeps a given id unless HTTextUtils.isEmpty reports it empty. getPair combines the current id
 * and type into a KeyPair. The no-argument constructor sets nothing, so id, type and position stay
 * null until their setters are called.
 */
package com.dranetec.lib.tracking.model;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;

import java.util.Arrays;
import java.util.UUID;

/**
 * Model to hold and update info of marker
 */
public class MarkerModel {

    private LatLng latLng;

    /**
     * The same array reference is stored and returned, with no copy, so a change made through
     * either side is shared; toString prints it with Arrays.toString.
     */
    private float[] anchor;

    private View view;

    /**
     * An int that stays 0 when a constructor does not set it.
     */
    private int resource;

    private String mId;

    private Type type;

    private String tag;

    /**
     * rotation, zIndex and animate are only set through setters. They default to -1000 (no
     * rotation given, so the marker keeps its own), 0 and false.
     */
    private float rotation = -1000.0f;

    private float zIndex;

    private boolean animate;


    public MarkerModel() {
    }

    public MarkerModel(LatLng latLng, int res, Type type) {
        this.latLng = latLng;
        this.resource = res;
        this.type = type;
        mId = UUID.randomUUID().toString();
    }

    public MarkerModel(LatLng latLng, Type type) {
        this.latLng = latLng;
        this.type = type;
        mId = UUID.randomUUID().toString();
    }

    /**
     * Unlike the shorter constructors, this one accepts a caller's id and falls back to
     * Type.CUSTOM when type is null.
     */
    public MarkerModel(LatLng latLng, float[] anchor, View view, int resource, String markerId, Type type, String tag) {
        this.latLng = latLng;
        this.anchor = anchor;
        this.view = view;
        this.resource = resource;
        mId = markerId;
        // An id that HTTextUtils.isEmpty reports as empty is replaced by a random UUID string, so
        // this constructor does not keep such an id.
        if (HTTextUtils.isEmpty(markerId)) {
            mId = UUID.randomUUID().toString();
        }
        // A null type becomes CUSTOM, so right after this constructor getType and getPair never
        // see a null type.
        if (type == null) {
            this.type = Type.CUSTOM;
        } else {
            this.type = type;
        }
        this.tag = tag;
    }

    public float[] getAnchor() {
        return anchor;
    }

    public String getId() {
        return mId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * A new KeyPair is built on each call from the current id and type, so a later setId or
     * setType changes the pair that calls after it return.
     */
    public KeyPair getPair() {
        return new KeyPair(mId, type);
    }

    public int getResource() {
        return resource;
    }

    public float getRotation() {
        return rotation;
    }

    public String getTag() {
        return tag;
    }

    public Type getType() {
        return type;
    }

    public View getView() {
        return view;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnchor(float[] anchor) {
        this.anchor = anchor;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * The id is stored exactly as given, with no empty check and no UUID fallback, unlike the full
     * constructor.
     */
    public void setId(String id) {
        mId = id;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public String toString() {
        return "MarkerModel{" +
                "latLng=" + latLng +
                ", anchor=" + Arrays.toString(anchor) +
                ", view=" + view +
                ", resource=" + resource +
                ", mId='" + mId + '\'' +
                ", type=" + type +
                ", tag='" + tag + '\'' +
                ", rotation=" + rotation +
                ", zIndex=" + zIndex +
                ", animate=" + animate +
                '}';
    }

    /**
     * Marker categories; the full constructor maps a null type to CUSTOM.
     */
    public enum Type {
        HERO, HERO_INFO, EXPECTED, EXPECTED_INFO, SOURCE, SOURCE_INFO, CUSTOM, CUSTOM_INFO
    }


}
