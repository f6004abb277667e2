/*
 * Shows a filterable single-choice list of contacts, each row with a name, a number and a checkbox
 * marking the selected row. The selection is kept twice: selectedPosition is an index into the
 * shown filteredDrivers, and selectedDriver is the Contact itself. Keeping the Contact lets the
 * filter find the index again after the shown list changes. Tapping a row toggles the selection
 * and reports the driver id and position to the hosting DriverListActivity.
 */
package live.com.droiddxb.imcdriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.model.Contact;
import live.com.droiddxb.imcdriver.sub_contractor.DriverListActivity;

public class DriverSelectAdapter extends BaseAdapter implements Filterable {
    private List<Contact> allDrivers;
    /**
     * Starts as the same list object as allDrivers; each filter run replaces it with a new list.
     */
    private List<Contact> filteredDrivers;
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater;
    private Activity activity;
    /**
     * -1 means nothing is selected in the shown list.
     */
    private int selectedPosition;
    private Contact selectedDriver;

    public static class DriverSelectViewHolder {
        public TextView nameView;
        public TextView contactView;
        CheckBox checkBox;
    }

    private class DriverFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on name and number joined by one
            // space, so a query can span both. Example: a contact named "Driver" with number
            // "0501234" gives "driver 0501234", which matches the query "er 05".
            String terms = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<Contact> source = allDrivers;
            List<Contact> filtered = new ArrayList<>();
            for (int i = 0; i < source.size(); i++) {
                String res = source.get(i).getName() + " " + source.get(i).getContactNo();
                if (!res.toLowerCase().contains(terms)) {
                    continue;
                }
                filtered.add(source.get(i));
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filtering replaces the shown list, so selectedPosition is moved to the selected
            // driver's index in it, or -1 while that driver is not shown.
            filteredDrivers = (List<Contact>) results.values;
            selectedPosition = selectedDriver == null ? -1 : filteredDrivers.indexOf(selectedDriver);
            notifyDataSetChanged();
        }
    }

    public DriverSelectAdapter(List<Contact> drivers, Activity a, int selectedPosition) {
        allDrivers = drivers;
        filteredDrivers = drivers;
        activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = selectedPosition;
        // A position out of range, such as -1, leaves no selected driver.
        selectedDriver = selectedPosition >= 0 && selectedPosition < drivers.size() ? drivers.get(selectedPosition) : null;
    }

    @Override
    public int getCount() {
        return filteredDrivers.size();
    }

    @Override
    public Filter getFilter() {
        return new DriverFilter();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Contact at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DriverSelectViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.multiselect_list_item, viewGroup, false);
            viewHolder = new DriverSelectViewHolder();
            viewHolder.nameView = view.findViewById(R.id.driverName);
            viewHolder.contactView = view.findViewById(R.id.driverContact);
            viewHolder.checkBox = view.findViewById(R.id.item_checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DriverSelectViewHolder) view.getTag();
        }
        // Rows are filled only when the shown list is non-empty.
        if (filteredDrivers.size() > 0) {
            viewHolder.nameView.setText(filteredDrivers.get(i).getName());
            viewHolder.contactView.setText(filteredDrivers.get(i).getContactNo());
            viewHolder.checkBox.setChecked(selectedPosition == i);
        }
        // The listener is re-created in each getView, so it captures this row's current position
        // i. Tapping the selected row clears the selection and reports id -1; tapping another row
        // selects it and reports its contact id. Either way the new position, or -1, goes to the
        // activity, and the list redraws to move the check mark. The activity must be a
        // DriverListActivity, or the cast throws.
        view.setOnClickListener(v -> {
            if (selectedPosition == i) {
                selectedPosition = -1;
                selectedDriver = null;
                ((DriverListActivity) activity).setSelectedDriverId(-1);
            } else {
                selectedPosition = i;
                selectedDriver = filteredDrivers.get(i);
                ((DriverListActivity) activity).setSelectedDriverId(filteredDrivers.get(i).getId());
            }
            ((DriverListActivity) activity).setSelectedPosition(selectedPosition);
            notifyDataSetChanged();

        });
        return view;
    }
}
