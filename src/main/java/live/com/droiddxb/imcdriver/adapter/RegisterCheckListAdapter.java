/*
 * Shows DocumentItem entries as rows with a title, a description from getRequiredText, and one
 * switch mirroring the item's selected flag. Toggling the switch writes the new value back into
 * the same DocumentItem, so the list returned by getItems carries the user's choices. The switch
 * is made clickable when the static TripSheetDialog.isCheckIn flag is true at bind time.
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

public class RegisterCheckListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DocumentItem> items;

    public RegisterCheckListAdapter(Context context, List<DocumentItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the list given to the constructor, whose items the switches have been updating.
     */
    public List<DocumentItem> getItems() {
        return items;
    }

    public RegisterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_listitem_layout_register, parent, false);

        RegisterViewHolder vh = new RegisterViewHolder(v);
        return vh;
    }

    public void bindItem(RegisterViewHolder holder, int pos){
        final DocumentItem doc = items.get(pos);
        // detach the listener of a recycled holder so setChecked does not update its previous item
        holder.checkInSwitch.setOnCheckedChangeListener(null);
        holder.titleView.setText(doc.getName());
        holder.checkInSwitch.setChecked(doc.isSelected());
        holder.descView.setText(doc.getRequiredText());


        // Only the true case is handled. When isCheckIn is false, the switch keeps whatever
        // clickability the layout or an earlier bind of this holder gave it.
        if(TripSheetDialog.isCheckIn){
            holder.checkInSwitch.setClickable(true);
        }
        // Attached after setChecked, so the bind itself never changes the item's selected flag.
        // Later toggles write into the item captured for this position.
        holder.checkInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                doc.setSelected(b);
            }
        });

    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    class RegisterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private SwitchCompat checkInSwitch;
        private TextView descView;

        public RegisterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            checkInSwitch = (SwitchCompat) itemView.findViewById(R.id.checkIN);
            descView = (TextView)itemView.findViewById(R.id.desc);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RegisterViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
