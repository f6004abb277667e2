/*
 * Lists maintenance records in one shared row layout whose three label/value pairs are relabelled
 * per record type. Every row shows place and odometer, and fleetType then decides what the
 * position, count and reason rows show and whether the reason row is hidden. The type is fixed for
 * each adapter, so all rows in one list show the same kind of record.
 */
package live.com.droiddxb.imcdriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.model.MaintenanceRecord;

// list adapter for requested fleet items; fleetType selects tyre (1), fuel (2) or repair (3) details
public class RequestedFleetAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read only in bindFleet; a value other than 1, 2 or 3 fills only place and odometer.
     */
    private int fleetType;
    private List<MaintenanceRecord> items;

    class FleetViewHolder extends RecyclerView.ViewHolder {

        private TextView placeDetailTv;
        private TextView odometerTv;
        private TextView positionLabel;
        private TextView positionTv;
        private TextView tyreCountLabel;
        private TextView tyreCountTv;
        private TextView reasonLabel;
        private TextView reasonTv;


        public FleetViewHolder(View view) {
            super(view);

            placeDetailTv = view.findViewById(R.id.place_detail_tv);
            odometerTv = view.findViewById(R.id.odo_meter_tv);
            positionLabel = view.findViewById(R.id.position_tyre_label);
            positionTv = view.findViewById(R.id.position_tyre_tv);
            tyreCountLabel = view.findViewById(R.id.num_tyres_label);
            tyreCountTv = view.findViewById(R.id.num_tyres_tv);
            reasonLabel = view.findViewById(R.id.reason_label);
            reasonTv = view.findViewById(R.id.reason_tv);
        }
    }

    public RequestedFleetAdapter(Context context, List<MaintenanceRecord> records, int fleetType) {
        this.context = context;
        this.items = records;
        this.fleetType = fleetType;
    }

    public FleetViewHolder createFleetViewHolder(ViewGroup parent, int view_id) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requested_fleet_list_item, parent, false);
        return new FleetViewHolder(view);
    }


    public void bindFleet(FleetViewHolder holder, int position) {
        // Records are looked up by holder.getAdapterPosition() rather than by the position
        // argument. Doubles go through Double.toString, so an odometer of 12345 shows as
        // "12345.0".
        holder.placeDetailTv.setText(items.get(holder.getAdapterPosition()).getPlace());
        holder.odometerTv.setText(Double.toString(items.get(holder.getAdapterPosition()).getOdometer()));
        // recycled holders may still have the reason row hidden
        holder.reasonLabel.setVisibility(View.VISIBLE);
        holder.reasonTv.setVisibility(View.VISIBLE);

        // For tyre records the count row shows the tyre count via Integer.toString, so 4 shows as
        // "4". The reason row shows the change reason and is hidden when that reason is the text
        // "false".
        if (fleetType == 1) {
            holder.positionLabel.setText(context.getString(R.string.Tyre_position));
            holder.positionTv.setText(items.get(holder.getAdapterPosition()).getTyrePosition());
            holder.tyreCountLabel.setText(context.getString(R.string.No_Tyres));
            holder.tyreCountTv.setText(Integer.toString(items.get(holder.getAdapterPosition()).getTyreCount()));
            // equals is called on the reason itself, so it must not be null.
            if (items.get(holder.getAdapterPosition()).getTyreChangeReason().equals("false")) {
                holder.reasonLabel.setVisibility(View.GONE);
                holder.reasonTv.setVisibility(View.GONE);
            } else {
                holder.reasonLabel.setText(context.getString(R.string.Tyre_change_reson));
                holder.reasonTv.setText(items.get(holder.getAdapterPosition()).getTyreChangeReason());
            }

        } else if (fleetType == 2) {
            holder.positionLabel.setText(context.getString(R.string.fuel_Type));
            holder.positionTv.setText(items.get(holder.getAdapterPosition()).getFuelType());
            holder.tyreCountLabel.setText(context.getString(R.string.fuel_quantity));
            holder.tyreCountTv.setText(Double.toString(items.get(holder.getAdapterPosition()).getFuelQuantity()));
            holder.reasonLabel.setText(context.getString(R.string.fuel_cost));
            holder.reasonTv.setText(Double.toString(items.get(holder.getAdapterPosition()).getFuelCost()));

        } else if (fleetType == 3) {
            holder.positionLabel.setText(context.getString(R.string.performance));
            holder.positionTv.setText(items.get(holder.getAdapterPosition()).getPerformance());
            holder.tyreCountLabel.setText(context.getString(R.string.total_price));
            holder.tyreCountTv.setText(Double.toString(items.get(holder.getAdapterPosition()).getTotalPrice()));

            if (items.get(holder.getAdapterPosition()).getHighlightRepair().equals("false")) {
                holder.reasonLabel.setVisibility(View.GONE);
                holder.reasonTv.setVisibility(View.GONE);
            } else {
                holder.reasonLabel.setText(context.getString(R.string.Highlight));
                holder.reasonTv.setText(items.get(holder.getAdapterPosition()).getHighlightRepair());
            }
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns FleetViewHolder instances.
        bindFleet((FleetViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFleetViewHolder(parent, viewType);
    }
}
