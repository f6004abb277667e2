/*
 * Fills a RecyclerView with two fixed rows, "my location" and "choose on map", followed by one row
 * per place given to swapData, and sends each row's click to the matching ItemClickListener
 * method. The setters only store state and none of them notifies the adapter, so the caller has to
 * notify RecyclerView after changing them before rows refresh. When a row is bound, the first
 * case-insensitive match of the current query in its title is shown in bold. The "my location" row
 * shows the current location's display text when a place has been set.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion rows: "my location" and "choose on map" first, then the places given, where the
 * query typed is shown in bold.
 */
public class PlaceSelectorAdapter extends RecyclerView.Adapter<PlaceSelectorAdapter.ViewHolder> {

    /**
     * Rows that come before the places, so the place at list index i is shown at position i + 2.
     */
    private static final int FIXED_ROWS = 2;
    private final Context context;
    private final List<PlaceResult> places = new ArrayList<>();
    private Place currentLocationPlace;
    private String query;
    private ItemClickListener itemClickListener;

    public PlaceSelectorAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Replaces the places shown; null leaves only the fixed rows.
     */
    public void swapData(List<PlaceResult> placeResults) {
        places.clear();
        if (placeResults != null)
            places.addAll(placeResults);
    }

    public void setCurrentLocationPlace(Place place) {
        currentLocationPlace = place;
    }

    @Override
    public int getItemCount() {
        return FIXED_ROWS + places.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.place_selector_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Copied into a final local so the anonymous click listener can use it. The listener looks
        // up the place at click time, using this position.
        final int row = position;
        if (row == 0) {
            holder.bind(context.getString(R.string.place_selector_my_location),
                    currentLocationPlace != null ? currentLocationPlace.getPlaceDisplayString() : null);
        } else if (row == 1) {
            holder.bind(context.getString(R.string.place_selector_choose_on_map), null);
        } else {
            // Position 2 maps to places.get(0): with three places getItemCount is 5, and positions
            // 2 to 4 read indices 0 to 2.
            Place place = places.get(row - FIXED_ROWS).getPlace();
            holder.bind(place.getName(), place.getAddress());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while no listener is set.
                if (itemClickListener == null)
                    return;
                if (row == 0)
                    itemClickListener.onMyLocationClicked(currentLocationPlace);
                else if (row == 1)
                    itemClickListener.onChooseOnMapClicked();
                else
                    itemClickListener.onItemClicked(places.get(row - FIXED_ROWS).getPlace());
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, description;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
        }

        void bind(String titleText, String descriptionText) {
            // A null title becomes empty text, so the span and indexOf below still work.
            SpannableString text = new SpannableString(titleText == null ? "" : titleText);
            // Both sides are lower-cased with the default locale, and start stays -1 when the
            // query is empty or absent. For example, title "Central Park" with query "park" gives
            // start 8, so characters 8 to 12 are bolded.
            int start = HTTextUtils.isEmpty(query) ? -1
                    : text.toString().toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
            if (start >= 0)
                text.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(text);
            description.setText(descriptionText);
            // A missing description is hidden rather than left as an empty line.
            description.setVisibility(HTTextUtils.isEmpty(descriptionText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * onMyLocationClicked receives currentLocationPlace, which is null until
     * setCurrentLocationPlace is given a place.
     */
    public interface ItemClickListener {
        void onChooseOnMapClicked();

        void onMyLocationClicked(Place place);

        void onItemClicked(Place place);
    }
}
