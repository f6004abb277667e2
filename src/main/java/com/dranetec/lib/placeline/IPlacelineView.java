/*
 * Callbacks a placeline presenter uses to report a load: an error message, an empty result, or
 * matching summary rows, list rows and map segments.
 */
package com.dranetec.lib.placeline;

import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.placeline.model.BasePlacelineModel;

import java.util.List;

public interface IPlacelineView {

    void fetchPlacelineError(String errMsg);

    void receivedEmptyPolyline();

    void addOrRefreshPlaceline(List<PlacelineSummaryItemModel> summaryItemModelList, List<BasePlacelineModel> basePlacelineModelList, List<Segment> placelineSegments);

}
