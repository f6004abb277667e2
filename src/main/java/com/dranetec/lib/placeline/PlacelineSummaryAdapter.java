/*
 * Fills a RecyclerView with summary rows. onCreateViewHolder inflates one placeline_summary_item
 * layout per holder, SummaryItemViewHolder looks up its icon and two text views once, and
 * onBindViewHolder copies the icon, name and metadata of the model at each position into them. The
 * list given to the constructor is read as is, so its size sets the row count.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.lib.R;

import java.util.List;

/**
 * this adapter is a RecyclerView adapter for populating the placeline summary
 */

public class PlacelineSummaryAdapter extends RecyclerView.Adapter<PlacelineSummaryAdapter.SummaryItemViewHolder> {

    /**
     * The caller's list itself is stored, so after changing its contents the owner must notify the
     * adapter before RecyclerView rebinds rows.
     */
    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels;
    Context mContext;

    public PlacelineSummaryAdapter(List<PlacelineSummaryItemModel> placelineSummaryItemModels, Context context) {
        mPlacelineSummaryItemModels = placelineSummaryItemModels;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mPlacelineSummaryItemModels.size();
    }

    @Override
    public void onBindViewHolder(SummaryItemViewHolder holder, int position) {
        PlacelineSummaryItemModel model = mPlacelineSummaryItemModels.get(position);

        // Zero means no icon, and the image view is then cleared.
        if (model.getActivityIcon() != 0) {
            holder.activityIcon.setImageResource(model.activityIcon);
        } else {
            holder.activityIcon.setImageDrawable(null);
        }
        holder.activityName.setText(model.getActivityName());
        holder.activityMetaData.setText(model.getActivityMetaData());
    }

    @Override
    public SummaryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params for the item root.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.placeline_summary_item, viewGroup, false);
        return new SummaryItemViewHolder(itemView);
    }

    public class SummaryItemViewHolder extends RecyclerView.ViewHolder {
        ImageView activityIcon;
        TextView activityName;
        TextView activityMetaData;

        /**
         * Child views are looked up once per inflated row, so each later bind only sets values.
         */
        public SummaryItemViewHolder(View itemView) {
            super(itemView);
            activityIcon = (ImageView) itemView.findViewById(R.id.activity_icon);
            activityName = (TextView) itemView.findViewById(R.id.activity_name);
            activityMetaData = (TextView) itemView.findViewById(R.id.activity_meta_data);
        }
    }
}
