/*
 * Backs the vertical placeline list: adapter position 0 is a header holding a horizontal summary
 * list, the last position is a footer, and every position between shows one placeline model. Each
 * model's getType() picks one of four row holders (circle, line, ellipse, error), and
 * onBindViewHolder() fills it and sets a click handler. A click turns the adapter position back
 * into a model index, notifies the ItemClickListener, stores the selection and rebinds every row
 * so only the selected row's icon uses the highlight color. setSelectedItem() lets the caller mark
 * a selection by model index. The inner holders are non-static so they can use mContext and assign
 * the shared summary adapter.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;

import java.util.List;

public class PlacelineAdapter extends RecyclerView.Adapter<PlacelineAdapter.BaseViewHolder> {

    /**
     * View type of the header row at position 0; it must differ from the types 1 to 4 that models
     * return.
     */
    private static final int TYPE_RECYCLER_VIEW = 0;

    private Context mContext;
    private List<BasePlacelineModel> mPlacelineItemModels;
    /**
     * Passed to the horizontal summary adapter that SummaryHeader creates.
     */
    private List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels;
    /**
     * View type of the footer row; unrecognised view types also build a footer.
     */
    private static final int TYPE_HEADER_FOOTER = 5;
    private ItemClickListener mItemClickListener;
    /**
     * Stored as an adapter position, not a model index; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Assigned in the SummaryHeader constructor, so it exists only after the header holder has
     * been created.
     */
    private PlacelineSummaryAdapter mPlacelineSummaryAdapter;

    PlacelineAdapter(Context context, List<BasePlacelineModel> placelineItemModels,
                     List<PlacelineSummaryItemModel> placelineSummaryItemModels,
                     ItemClickListener clickListener) {
        mContext = context;
        mPlacelineSummaryItemModels = placelineSummaryItemModels;
        mPlacelineItemModels = placelineItemModels;
        mItemClickListener = clickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        // Types 1 to 4 come from the models' getType() through getItemViewType(); 0 and 5 are the
        // header and footer.
        switch (viewType) {
            case 1:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_circle, parent, false);
                return new Circle(mView);

            case 2:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_line, parent, false);
                return new Line(mView);

            case 3:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_ellipse, parent, false);
                return new Ellipse(mView);

            case 4:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_error, parent, false);
                return new Error(mView);

            case TYPE_RECYCLER_VIEW:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_summary_recyclerview, parent, false);
                return new SummaryHeader(mView);

            case TYPE_HEADER_FOOTER:
            default:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_header_footer, parent, false);
                return new HeaderFooter(mView);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer; for example, 3 models give 5 rows: header at
        // 0, models at 1 to 3, footer at 4.
        return mPlacelineItemModels.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, so models sit one position later; with 3 models,
        // position 2 shows model index 1.
        if (position == 0) {
            return TYPE_RECYCLER_VIEW;
        }
        if (position == mPlacelineItemModels.size() + 1) {
            return TYPE_HEADER_FOOTER;
        }
        return mPlacelineItemModels.get(position - 1).getType();
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int pos) {

        // The header only refreshes its nested summary list; the summary adapter reads the list
        // passed in at construction.
        if (holder instanceof SummaryHeader) {
            mPlacelineSummaryAdapter.notifyDataSetChanged();
            return;
        }

        if (holder instanceof HeaderFooter) {
            return;
        }
        // Adapter position pos shows model pos - 1, because the header takes position 0.
        final BasePlacelineModel segment = mPlacelineItemModels.get(pos - 1);
        // Error and HeaderFooter holders never set mGradientDrawable, so only circle, line and
        // ellipse rows are recolored here.
        if (holder.mGradientDrawable != null) {
            // The stored adapter position is compared directly with pos; every other row gets the
            // default color, which clears an earlier highlight on rebind.
            if (selectedPosition == pos) {
                holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.tracking_experience));
            } else {
                holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.summary_polyline));
            }
            holder.mIcon.setImageDrawable(holder.mGradientDrawable);
        }

        if (holder instanceof Circle) {
            Circle circleViewHolder = (Circle) holder;
            PlacelineItemModel.Circle circle = (PlacelineItemModel.Circle) segment;
            circleViewHolder.mActivityTime.setText(circle.getTime());
            // An empty name still sets "" so a recycled row does not keep the previous row's place
            // name.
            if (!HTTextUtils.isEmpty(circle.getPlaceName())) {
                circleViewHolder.mPlaceName.setText(circle.getPlaceName());
            } else {
                circleViewHolder.mPlaceName.setText("");
            }
        } else if (holder instanceof Line) {
            PlacelineItemModel.Line line = (PlacelineItemModel.Line) segment;
            Line lineViewHolder = (Line) holder;
            // The activity name is shown upper-cased as the row label.
            lineViewHolder.mActivityType.setText(line.getActivityName().toUpperCase());
            int drawableId;
            // RUN and WALK share the walk icon; any activity type not listed falls back to the
            // stop icon.
            switch (line.getActivityType()) {
                case RUN:
                case WALK:
                    drawableId = R.drawable.ic_placeline_walk;
                    break;
                case CYCLE:
                    drawableId = R.drawable.ic_placeline_cycle;
                    break;
                case DRIVE:
                    drawableId = R.drawable.ic_placeline_drive;
                    break;

                default:
                    drawableId = R.drawable.ic_placeline_stop;
                    break;
            }
            lineViewHolder.mActivityIcon.setImageResource(drawableId);
            lineViewHolder.mActivityMetaData.setText(line.getActivityMetaData());
        } else if (holder instanceof Ellipse) {
            Ellipse ellipseViewHolder = (Ellipse) holder;
            PlacelineItemModel.Ellipse ellipse = (PlacelineItemModel.Ellipse) segment;
            ellipseViewHolder.mStartTime.setText(ellipse.getStartTime());
            ellipseViewHolder.mEndTime.setText(ellipse.getEndTime());
            if (!HTTextUtils.isEmpty(ellipse.getPlaceName())) {
                ellipseViewHolder.mPlaceName.setText(ellipse.getPlaceName());
            } else {
                ellipseViewHolder.mPlaceName.setText("");
            }
        } else if (holder instanceof Error) {
            Error errorViewHolder = (Error) holder;
            PlacelineItemModel.Error error = (PlacelineItemModel.Error) segment;
            // Kept as the label when the reason matches none of the cases below.
            String errorType = "Unknown Activity";
            switch (error.getUnknownActivityReason()) {
                case LOCATION_DISABLED:
                    errorType = mContext.getString(R.string.placeline_location_disabled);
                    break;
                case LOCATION_PERMISSION_DENIED:
                    errorType = mContext.getString(R.string.placeline_location_permission_disabled);
                    break;
                case DEVICE_OFF:
                    errorType = mContext.getString(R.string.placeline_device_off);
                    break;
                case SDK_INACTIVE:
                    errorType = mContext.getString(R.string.placeline_sdk_inactive);
                    break;
                case ACTIVITY_UNKNOWN:
                    errorType = mContext.getString(R.string.placeline_activity_unknown);
                    break;
            }

            errorViewHolder.mErrorText.setText(errorType);
            errorViewHolder.mErrorMetaData.setText(error.getErrorMetaData());
        }
        // pos and segment are captured when the row is bound; notifyDataSetChanged() in the click
        // rebinds every row, so the listener is recreated with fresh values.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int adapterPosition;
                // Turns the captured adapter position back into a model index; for a model row
                // this is pos - 1, so the row at position 1 reports index 0.
                if (pos == 0) {
                    adapterPosition = pos;
                } else if (pos == mPlacelineItemModels.size() + 1) {
                    adapterPosition = pos - 2;
                } else {
                    adapterPosition = pos - 1;
                }

                // A computed index outside the model list ends the click without notifying or
                // selecting.
                if (adapterPosition >= mPlacelineItemModels.size() || adapterPosition < 0) {
                    return;
                }

                if (mItemClickListener != null) {
                    // Reports both the list index and the model's own getIndex() value to the
                    // listener.
                    mItemClickListener.onItemClick(adapterPosition, segment.getIndex());
                }
                // Line and ellipse icons are recolored at once on click; the rebind below then
                // applies the same color from selectedPosition.
                if (holder instanceof Line || holder instanceof Ellipse) {
                    holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.tracking_experience));
                    holder.parent.setTag("selected");
                    holder.mIcon.setImageDrawable(holder.mGradientDrawable);
                }
                selectedPosition = pos;
                // Rebinding all rows is what returns the previously selected row to the default
                // color.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Converts a model index to an adapter position by adding 1 for the header; for example, item
     * 2 is highlighted at adapter position 3. It does not trigger a rebind itself.
     */
    public void setSelectedItem(int itemPosition) {
        selectedPosition = itemPosition + 1;
    }

    public interface ItemClickListener {
        void onItemClick(int clickedPosition, int segmentIndex);
    }

    /**
     * Every row layout is expected to contain an R.id.parent RelativeLayout, which receives the
     * click handler.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;
        GradientDrawable mGradientDrawable;
        ImageView mIcon;


        public BaseViewHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
        }
    }

    class Circle extends BaseViewHolder {
        TextView mActivityTime;
        TextView mPlaceName;

        public Circle(View view) {
            super(view);
            mActivityTime = (TextView) view.findViewById(R.id.activity_time);
            mPlaceName = (TextView) view.findViewById(R.id.place_name);
            mIcon = (ImageView) view.findViewById(R.id.placeline_circle);
            // The circle highlight recolors the icon's existing background drawable.
            mGradientDrawable = (GradientDrawable) mIcon.getBackground();

        }
    }

    class Line extends BaseViewHolder {
        TextView mActivityType;
        TextView mActivityMetaData;
        ImageView mActivityIcon;
        TextView mPlacelineAction;
        TextView mActionMetaData;
        ImageButton mExpand;

        public Line(View view) {
            super(view);
            mActivityType = (TextView) view.findViewById(R.id.activity_type);
            mActivityMetaData = (TextView) view.findViewById(R.id.activity_meta_data);
            mActivityIcon = (ImageView) view.findViewById(R.id.activity_icon);
            mPlacelineAction = (TextView) view.findViewById(R.id.placeline_action);
            mActionMetaData = (TextView) view.findViewById(R.id.action_meta_data);
            mExpand = (ImageButton) view.findViewById(R.id.expand);
            mIcon = (ImageView) view.findViewById(R.id.placeline_line);
            // Each line holder loads its own drawable from resources; onBindViewHolder() recolors
            // it and sets it as the icon's image.
            mGradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.placeline_line, mContext.getTheme());
        }
    }

    class Ellipse extends BaseViewHolder {
        TextView mStartTime;
        TextView mEndTime;
        TextView mPlaceName;
        TextView mPlacelineAction;
        TextView mActionMetaData;
        ImageButton mExpand;

        public Ellipse(View view) {
            super(view);
            mStartTime = (TextView) view.findViewById(R.id.start_time);
            mEndTime = (TextView) view.findViewById(R.id.end_time);
            mPlaceName = (TextView) view.findViewById(R.id.place_name);
            mPlacelineAction = (TextView) view.findViewById(R.id.placeline_action);
            mActionMetaData = (TextView) view.findViewById(R.id.action_meta_data);
            mExpand = (ImageButton) view.findViewById(R.id.expand);
            mIcon = (ImageView) view.findViewById(R.id.placeline_ellipse);
            // Each ellipse holder loads its own drawable, which onBindViewHolder() recolors and
            // sets on the icon.
            mGradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.placeline_elipse, mContext.getTheme());
        }
    }

    class Error extends BaseViewHolder {
        TextView mErrorText;
        TextView mErrorMetaData;
        ImageView mErrorIcon;
        /**
         * Hides the base mIcon with a DividerView; the base mIcon and mGradientDrawable stay null
         * for this holder, so no highlight is applied.
         */
        DividerView mIcon;

        public Error(View view) {
            super(view);
            mErrorText = (TextView) view.findViewById(R.id.error_type);
            mErrorMetaData = (TextView) view.findViewById(R.id.error_meta_data);
            mErrorIcon = (ImageView) view.findViewById(R.id.error_icon);
            mIcon = (DividerView) view.findViewById(R.id.placeline_error);
        }
    }

    class HeaderFooter extends BaseViewHolder {

        HeaderFooter(View view) {
            super(view);
        }
    }

    class SummaryHeader extends BaseViewHolder {
        RecyclerView mSummaryRecyclerView;
        DividerView mDividerView;

        SummaryHeader(View view) {
            super(view);
            mSummaryRecyclerView = (RecyclerView) view.findViewById(R.id.summary_recycler_view);
            mDividerView = (DividerView) view.findViewById(R.id.divider_view);
            // Recycler wiring for the summary list mirrors the standalone summary view: a
            // horizontal layout, item offsets, and a PlacelineSummaryAdapter over the shared
            // summary list.
            mDividerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSummaryRecyclerView.setLayoutManager(layoutManager);
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.placeline_summary_item_offset);
            mSummaryRecyclerView.addItemDecoration(itemDecoration);
            // Replaces the adapter-level summary adapter each time a header holder is created, so
            // onBindViewHolder() notifies the most recent one.
            mPlacelineSummaryAdapter = new PlacelineSummaryAdapter(mPlacelineSummaryItemModels, mContext);
            mSummaryRecyclerView.setAdapter(mPlacelineSummaryAdapter);
        }
    }

}
