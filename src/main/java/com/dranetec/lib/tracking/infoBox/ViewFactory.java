/*
 * Static builders that turn models into views. An action summary becomes a header view plus one
 * item view per summary entry. An info box gets a background color, a type tag and rows chosen by
 * the model's type, plus an alert when the model asks for one. The map adapter parameters are
 * accepted but not used here.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.tracking.ActionSummaryHeaderView;
import com.dranetec.lib.tracking.ActionSummaryItemView;
import com.dranetec.lib.tracking.ActionSummaryView;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

public class ViewFactory {

    private static final String TAG = ViewFactory.class.getSimpleName();

    /**
     * Each model becomes a fresh row added through addInfo, so the first lands in the visible list
     * and the rest in the expandable container.
     */
    private static void addInfoBoxItems(Context context, InfoBoxView infoBoxView, List<InfoBoxItemModel> infoBoxItemModels) {
        for (InfoBoxItemModel model : infoBoxItemModels) {
            InfoBoxItemView view = new InfoBoxItemView(context);
            view.setInfoBoxItemModel(model);
            infoBoxView.addInfo(view);
        }
    }

    public static ActionSummaryView createActionSummaryView(Context context, ActionSummaryModel actionSummaryModel, DraneTecMapAdapter draneTecMapAdapter) {
        ActionSummaryHeaderView actionSummaryHeaderView = new ActionSummaryHeaderView(context);
        actionSummaryHeaderView.setHeaderText(actionSummaryModel.getHeaderTitle());
        List<ActionSummaryItemView> actionSummaryItemViews = new ArrayList<>();
        // Items keep the model's order; an empty summary yields a view with only the header.
        for (ActionSummaryModel.Item item : actionSummaryModel.getSummaryItem()) {
            ActionSummaryItemView actionSummaryItemView = new ActionSummaryItemView(context);
            actionSummaryItemView.setDescription(item.getDescription());
            actionSummaryItemView.setTitle(item.getTitle());
            actionSummaryItemViews.add(actionSummaryItemView);
        }

        return new ActionSummaryView(context, actionSummaryHeaderView, actionSummaryItemViews);
    }

    public static InfoBoxView createInfoBoxView(Context context, @NonNull InfoBoxModel infoBoxModel, DraneTecMapAdapter adapter) {

        InfoBoxView infoBoxView = new InfoBoxView(context);

        // Each case sets a background color and a type tag, and ETA shares the source color. A
        // type not listed reaches default and returns a plain box with no rows, color or type.
        switch (infoBoxModel.getType()) {
            case SOURCE_SUMMARY:
                infoBoxView.setSourceType();
                infoBoxView.setType(InfoBoxModel.Type.SOURCE_SUMMARY);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;
            case DESTINATION_SUMMARY:
                infoBoxView.setDestinationType();
                infoBoxView.setType(InfoBoxModel.Type.DESTINATION_SUMMARY);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;
            case ERROR:
                infoBoxView.setErrorType();
                infoBoxView.setType(InfoBoxModel.Type.ERROR);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;
            // In this case the returned box is an ActivityInfoBoxView created after the two calls
            // above and filled by refreshData, which maps at most three models into its fixed
            // rows.
            case ACTIVITY:
                infoBoxView.setNormalType();
                infoBoxView.setType(InfoBoxModel.Type.ACTIVITY);
                infoBoxView = new ActivityInfoBoxView(context);
                infoBoxView.refreshData(infoBoxModel);
                break;
            case ETA:
                infoBoxView.setSourceType();
                infoBoxView.setType(InfoBoxModel.Type.ETA);
                addInfoBoxItems(context, infoBoxView, infoBoxModel.getInfoBoxItemModels());
                break;
            default:
                break;
        }

        // The alert is applied after the switch so that it reaches the box that is actually
        // returned.
        if (infoBoxModel.showAlertTitle()) {
            infoBoxView.setAlertTitle(infoBoxModel.getAlertTitle());
            infoBoxView.showAlert();
        }

        return infoBoxView;
    }
}
