/*
 * Keeps the map-side marker state for tracked items: each HTMarker is stored under a KeyPair of id
 * and optional type, alongside a few view-wide flags (view binding, initial location placed,
 * dynamic zoom disabled, traffic). Callers build an entry in steps through addMarker,
 * addMarkerAnchor and addDimension, then read it back or toggle its visibility by the same
 * KeyPair. Every keyed method looks up that one map, so a key built with a different type reaches
 * a different entry.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HTMapModel {
    /**
     * Keyed by id plus type, so KeyPair("a") and KeyPair("a", someType) are separate entries.
     */
    private HashMap<KeyPair,HTMarker> htMarkerHashMap = new HashMap<>();
    private boolean shouldBindView = true;
    private boolean isInitialLocationPlaced = false;
    private boolean isDynamicZoomDisabled = false;
    private boolean isTrafficEnabled = false;

    public void addHTMarker(KeyPair keyPair, HTMarker marker) {
        htMarkerHashMap.put(keyPair, marker);
    }

    /**
     * Creates an empty HTMarker when the key is new, so a marker can be stored before any anchor
     * or size is known.
     */
    public void addMarker(KeyPair keyPair, Marker value) {
        if (htMarkerHashMap.get(keyPair) != null) {
            htMarkerHashMap.get(keyPair).setMarker(value);
        } else {
            htMarkerHashMap.put(keyPair, new HTMarker());
            htMarkerHashMap.get(keyPair).setMarker(value);
        }
    }

    /**
     * For an existing entry this replaces the marker and the anchor through HTMarker's chained
     * setters; otherwise it builds the entry from both in one step.
     */
    public void addMarker(KeyPair keyPair, Marker value, float[] offset) {
        if (htMarkerHashMap.get(keyPair) != null) {
            htMarkerHashMap.get(keyPair).setMarker(value).setAnchor(offset);
        } else {
            htMarkerHashMap.put(keyPair, new HTMarker(value, offset));
        }
    }
    /**
     * This can create an entry whose Marker is still null until addMarker is called for the same
     * key.
     */
    public void addMarkerAnchor(KeyPair keyPair, float[] offset) {
        if (htMarkerHashMap.get(keyPair) != null) {
            htMarkerHashMap.get(keyPair).setAnchor(offset);
        } else {
            htMarkerHashMap.put(keyPair, new HTMarker());
            htMarkerHashMap.get(keyPair).setAnchor(offset);
        }
    }

    /**
     * Unlike the add methods, this does nothing for an unknown key, so the entry must already
     * exist.
     */
    public void addDimension(KeyPair keyPair, int width, int height) {
        if (htMarkerHashMap.get(keyPair) != null) {
            htMarkerHashMap.get(keyPair).setDimension(width, height);
        }
    }

    /**
     * Takes every stored Marker off the map before dropping the entries, skipping entries that
     * never got a Marker.
     */
    public void clearAllHTMarker() {
        if (htMarkerHashMap != null) {
            Collection<HTMarker> htMarkers = htMarkerHashMap.values();
            for (HTMarker marker : htMarkers) {
                if (marker.getMarker() != null)
                    marker.getMarker().remove();
            }
            htMarkerHashMap.clear();
        }
    }

    public HTMarker getHTMarker(KeyPair keyPair) {
        return htMarkerHashMap.get(keyPair);
    }

    /**
     * Returns a copy, so adding or removing items in the list leaves the model unchanged.
     */
    public List<HTMarker> getHTMarkers() {
        return new ArrayList<>(htMarkerHashMap.values());
    }

    /**
     * Returns the live map itself, so changes made through it change this model.
     */
    public HashMap<KeyPair, HTMarker> getHtMarkerHashMap() {
        return htMarkerHashMap;
    }

    public Marker getMarker(KeyPair keyPair) {
        if (htMarkerHashMap.get(keyPair) != null) {
            return htMarkerHashMap.get(keyPair).getMarker();
        }
        return null;
    }

    public float[] getMarkerAnchor(KeyPair keyPair) {
        if (htMarkerHashMap.get(keyPair) != null)
            return htMarkerHashMap.get(keyPair).getAnchor();
        return null;
    }

    /**
     * The entry must hold a Marker, because HTMarker.setVisibility calls setVisible on it.
     */
    public void hideMarker(KeyPair keyPair) {
        if (htMarkerHashMap.get(keyPair) != null)
            htMarkerHashMap.get(keyPair).setVisibility(false);
    }

    public boolean isDynamicZoomDisabled() {
        return isDynamicZoomDisabled;
    }

    public boolean isEmpty() {
        return (htMarkerHashMap == null || htMarkerHashMap.isEmpty());
    }

    public boolean isInitialLocationPlaced() {
        return isInitialLocationPlaced;
    }

    public boolean isShouldBindView() {
        return shouldBindView;
    }

    public boolean isTrafficEnabled() {
        return isTrafficEnabled;
    }

    /**
     * Unknown keys report false rather than failing.
     */
    public boolean isVisible(KeyPair keyPair) {
        if (htMarkerHashMap.get(keyPair) != null) {
            return htMarkerHashMap.get(keyPair).isVisible();
        }
        return false;
    }

    /**
     * Only drops the entry; unlike clearAllHTMarker it leaves the Marker on the map, so the caller
     * must remove it.
     */
    public HTMarker removeHTMarker(KeyPair keyPair) {
        if (htMarkerHashMap.get(keyPair) != null)
            return htMarkerHashMap.remove(keyPair);
        return null;
    }

    public void setDynamicZoomDisabled(boolean disabled) {
        isDynamicZoomDisabled = disabled;
    }

    public void setInitialLocationPlaced(boolean initialLocationPlaced) {
        isInitialLocationPlaced = initialLocationPlaced;
    }

    public void setShouldBindView(boolean shouldBindView) {
        this.shouldBindView = shouldBindView;
    }

    public void setTrafficEnabled(boolean trafficEnabled) {
        isTrafficEnabled = trafficEnabled;
    }

    /**
     * Same rule as hideMarker: the entry's Marker must be set.
     */
    public void showMarker(KeyPair keyPair) {
        if (htMarkerHashMap.get(keyPair) != null) {
            htMarkerHashMap.get(keyPair).setVisibility(true);
        }
    }

}
