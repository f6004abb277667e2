/*
 * Shows a list of driver breaks from a JSONArray, one row per element in array order. Each row
 * shows the break description, its start and stop times formatted by DateUtils, and a duration
 * that DateUtils computes from the two timestamps converted to milliseconds.
 */
package live.com.droiddxb.imcdriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

// driver breaks list adapter
public class BreakListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Rows are read straight from this array, so getItemCount follows its current length.
     */
    private JSONArray breaks;

    class BreakViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private TextView startText;
        private TextView stopText;
        private TextView durationText;

        public BreakViewHolder(View view) {
            super(view);

            typeText = view.findViewById(R.id.break_type);
            startText = view.findViewById(R.id.startTime);
            stopText = view.findViewById(R.id.stopTime);
            durationText = view.findViewById(R.id.duration);
        }
    }

    public BreakListAdapter(Context context, JSONArray breaks) {
        this.context = context;
        this.breaks = breaks;
    }

    public BreakViewHolder createBreakViewHolder(ViewGroup parent, int viewId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_break, parent, false);
        return new BreakViewHolder(view);
    }


    public void bindBreak(BreakViewHolder holder, int position) {
        // optString gives an empty string for a missing key, and that text is passed to DateUtils
        // as is.
        JSONObject breakObject = breaks.optJSONObject(position);
        holder.typeText.setText(breakObject.optString("description"));
        holder.startText.setText(DateUtils.formatTime(breakObject.optString("inbreak_timestamp")));
        holder.stopText.setText(DateUtils.formatTime(breakObject.optString("outbreak_timestamp")));
        // Arguments go as stop time in milliseconds first, then start time.
        String duration = DateUtils.formatElapsedTime(DateUtils.toMillis(breakObject.optString("outbreak_timestamp")), DateUtils.toMillis(breakObject.optString("inbreak_timestamp")));
        holder.durationText.setText(duration);
    }


    @Override
    public int getItemCount() {
        return breaks.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BreakViewHolder instances.
        bindBreak((BreakViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBreakViewHolder(parent, viewType);
    }
}
