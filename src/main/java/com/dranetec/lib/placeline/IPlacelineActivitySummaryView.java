/*
 * Callbacks that deliver a day's summary outcome: named rows, an error message, or nothing.
 */
package com.dranetec.lib.placeline;

import java.util.List;

public interface IPlacelineActivitySummaryView {
    void addSummary(String displayName, String commonAddress, List<PlacelineSummaryItemModel> placelineSummaryItemModelList);

    void fetchActivitySummaryError(String errMsg);

    void receivedEmptyActivitySummary();
}
