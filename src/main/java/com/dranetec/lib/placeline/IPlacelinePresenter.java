/*
 * Presenter contract that loads the placeline for one date into an attached placeline view.
 */
package com.dranetec.lib.placeline;

import com.dranetec.lib.tracking.basemvp.BasePresenter;

import java.util.Date;

public interface IPlacelinePresenter<V extends IPlacelineView> extends BasePresenter<V> {
    void fetchPlaceline(Date date, boolean isSummaryView);
}
