/*
 * Presenter contract that loads one day's activity summary into an attached summary view.
 */
package com.dranetec.lib.placeline;

import com.dranetec.lib.tracking.basemvp.BasePresenter;

import java.util.Date;

public interface IPlacelineActivitySummaryPresenter<V extends IPlacelineActivitySummaryView> extends BasePresenter<V> {

    void fetchActivitySummary(Date date);

}
