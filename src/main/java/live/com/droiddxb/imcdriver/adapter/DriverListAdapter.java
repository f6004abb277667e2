/*
 * Lists contacts in the order of the given list, showing each one's name and number. Tapping the
 * number passes it to PhoneCaller.call with the adapter's context.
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
import live.com.droiddxb.imcdriver.model.Contact;
import live.com.droiddxb.imcdriver.util.PhoneCaller;

// list adapter showing driver names and contact numbers
public class DriverListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Contact> drivers;

    class DriverViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView contactText;

        public DriverViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.driverName);
            contactText = view.findViewById(R.id.driverContact);
        }
    }

    public DriverListAdapter(Context context, List<Contact> drivers) {
        this.context = context;
        this.drivers = drivers;
    }

    public DriverViewHolder createDriverViewHolder(ViewGroup parent, int viewId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_list_item, parent, false);
        return new DriverViewHolder(view);
    }


    public void bindDriver(DriverViewHolder holder, int position) {
        // position indexes straight into drivers, so the row count and contents follow that list.
        Contact contact = drivers.get(position);
        holder.nameText.setText(contact.getName());
        holder.contactText.setText(contact.getContactNo());
        // The listener is set on every bind, so a recycled row always calls the contact now bound
        // to it and not the one it showed before.
        holder.contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCaller.call(context, contact.getContactNo());
            }
        });
    }


    @Override
    public int getItemCount() {
        return drivers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns DriverViewHolder instances.
        bindDriver((DriverViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDriverViewHolder(parent, viewType);
    }
}
