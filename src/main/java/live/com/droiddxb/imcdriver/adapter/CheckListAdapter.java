/*
 * Shows a list of DocumentItem entries as rows with a title and two switches, and keeps the
 * switches and the items in step both ways. Each bind copies the item's selected and verified
 * flags into the check-in and check-out switches. It then makes only one of the two switches
 * clickable, chosen by the static TripSheetDialog.isCheckIn flag. Toggles write straight back into
 * the same DocumentItem objects, so the list passed in and returned by getItems carries the user's
 * choices to whoever reads it afterwards.
 */
package live.com.droiddxb.imcdriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TripSheetDialog;
import live.com.droiddxb.imcdriver.model.DocumentItem;

public class CheckListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DocumentItem> items;

    public CheckListAdapter(Context context, List<DocumentItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the same list given to the constructor, so its items reflect every switch toggled so
     * far.
     */
    public List<DocumentItem> getItems() {
        return items;
    }

    public CheckViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_listitem_layout, parent, false);

        CheckViewHolder vh = new CheckViewHolder(v);
        return vh;
    }

    public void bindItem(CheckViewHolder holder, int pos){
        final DocumentItem doc = items.get(pos);
        // detach listeners of a recycled holder so setChecked does not update its previous item
        holder.checkInSwitch.setOnCheckedChangeListener(null);
        holder.checkOutSwitch.setOnCheckedChangeListener(null);
        holder.titleView.setText(doc.getName());
        holder.checkInSwitch.setChecked(doc.isSelected());
        holder.checkOutSwitch.setChecked(doc.isVerified());

        // The static flag is read at bind time, so changing it only affects rows bound afterwards.
        // In check-in mode only the check-in switch is clickable; otherwise only the check-out
        // switch is. setChecked above still sets the shown state of both.
        if(TripSheetDialog.isCheckIn){
            holder.checkInSwitch.setClickable(true);
            holder.checkOutSwitch.setClickable(false);
        }else {
            holder.checkInSwitch.setClickable(false);
            holder.checkOutSwitch.setClickable(true);
        }
        // Attached only after both setChecked calls, so binding never writes into doc. Later
        // toggles of either switch write into the doc captured for this position.
        holder.checkInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                doc.setSelected(b);
            }
        });
        holder.checkOutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                doc.setVerified(b);
            }
        });
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the title and both switches, looked up once per inflated row, so bindItem can reuse
     * them each time the row is recycled.
     */
    class CheckViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private SwitchCompat checkInSwitch;
        private SwitchCompat checkOutSwitch;

        public CheckViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            checkInSwitch = (SwitchCompat) itemView.findViewById(R.id.checkIN);
            checkOutSwitch = (SwitchCompat) itemView.findViewById(R.id.CheckOut);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CheckViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
