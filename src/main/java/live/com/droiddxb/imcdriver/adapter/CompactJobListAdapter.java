/*
 * Lists ServiceRequest entries in a compact row and can open a job detail screen for a tapped row.
 * Each bind first hides the status label. For service items it fills customer, service, request
 * type and updated date; for anything else it blanks those fields. The status label is shown only
 * when serviceType is 1 or 11. clickable decides at bind time whether a tap listener is attached,
 * while serviceType is read again at tap time to decide whether the tap opens anything, so both
 * setters need calling before rows are bound.
 */
package live.com.droiddxb.imcdriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.model.ServiceRequest;
import live.com.droiddxb.imcdriver.model.StatusLabels;
import live.com.droiddxb.imcdriver.util.DateUtils;

public class CompactJobListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ServiceRequest> items;
    /**
     * Package-private settings that default to false and 0. With those defaults no tap listener is
     * attached and no status label is shown.
     */
    boolean clickable;
    int serviceType;

    public CompactJobListAdapter(Context context, List<ServiceRequest> items) {
        this.context = context;
        this.items = items;
    }

    public CompactJobViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout2, parent, false);

        CompactJobViewHolder vh = new CompactJobViewHolder(v);
        return vh;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void bindItem(CompactJobViewHolder holder, final int pos){
        final ServiceRequest req = items.get(pos);
        // Reset on every bind because a recycled holder may still show the status of an earlier
        // row.
        holder.statusView.setVisibility(View.GONE);


        if(items.get(pos).isService()){

            holder.customerView.setText(req.getCustomerName());
            holder.serviceView.setText(req.getServiceName());

            if(serviceType==1 || serviceType==11){
                // A fresh StatusLabels is created per bind to turn the request's state into the
                // label text.
                holder.statusView.setText(new StatusLabels().getLabel(req.getState()));
                holder.statusView.setVisibility(View.VISIBLE);
            }
            holder.dateView.setText(DateUtils.formatDate(req.getUpdatedTime()));
            holder.dateView.setVisibility(View.VISIBLE);
            holder.reqTypeView.setText("("+req.getRequestType()+")");
        } else {
            // Non-service items keep their row but with all four texts cleared, so a recycled
            // holder shows nothing left over from a previous service row.
            holder.customerView.setText("");
            holder.serviceView.setText("");
            holder.dateView.setText("");
            holder.reqTypeView.setText("");
        }

        if(clickable){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // serviceType is read when the tap happens, not when the row was bound. With
                    // the default 0, or a type such as 2, tapping does nothing; only 1, 3 and 11
                    // open the detail screen.
                    if(!(serviceType==3  || serviceType==11 || serviceType==1))
                        return;

                    // The detail activity receives the job, membership and service ids of the
                    // request captured when this row was bound.
                    Intent intent = new Intent(context, JobDetaildActivity2.class);
                    intent.putExtra("JOB_ID", req.getId());
                    intent.putExtra("MEMBER_ID", req.getMembershipId());
                    intent.putExtra("SERVICE_ID", req.getServiceId());
                    context.startActivity(intent);
                }
            });
        }
    }

    public void setClickable(boolean clickable){
        this.clickable = clickable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CompactJobViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class CompactJobViewHolder extends RecyclerView.ViewHolder {
        private TextView reqTypeView;
        private TextView customerView;
        private TextView serviceView;
        private TextView statusView;
        private TextView dateView;

        public CompactJobViewHolder(View itemView) {
            super(itemView);

            reqTypeView = (TextView) itemView.findViewById(R.id.reqType);
            customerView = (TextView) itemView.findViewById(R.id.customer);
            serviceView = (TextView) itemView.findViewById(R.id.service);
            statusView = (TextView) itemView.findViewById(R.id.status);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }
    }
}
