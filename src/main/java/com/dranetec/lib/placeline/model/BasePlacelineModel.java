/*
 * Shared base for placeline entries. A type code, one of the four constants, tells which kind an
 * entry is, and an index is stored as the caller passes it. setType returns this so calls can be
 * chained.
 */
package com.dranetec.lib.placeline.model;

public class BasePlacelineModel {

    public static final int CIRCLE = 1;
    public static final int LINE = 2;
    public static final int ELLIPSE = 3;
    public static final int ERROR = 4;
    int mType;
    int mIndex;

    public BasePlacelineModel() {
    }

    public BasePlacelineModel(int type, int index) {
        this.mType = type;
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getType() {
        return mType;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public BasePlacelineModel setType(int type) {
        this.mType = type;
        return this;
    }

}
