/*
 * Lists ServiceRequest entries in a fuller row and opens the job detail screen on tap, with two
 * row layouts sharing one holder. Service items show customer and service under the titles taken
 * from the layout, plus the updated date. Other items reuse the same views under "Garage Name:"
 * and "Location:" and hide the date block. serviceType picks the extras: 1 shows the state label,
 * 2 shows the request type, and 1, 2, 3 and 11 let a tap open details. clickable is only checked
 * when a row is bound, so setClickable has to be called before binding for taps to work.
 */
package live.com.droiddxb.imcdriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.model.ServiceRequest;
import live.com.droiddxb.imcdriver.model.StatusLabels;
import live.com.droiddxb.imcdriver.util.DateUtils;

public class JobListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ServiceRequest> items;
    boolean clickable;
    int serviceType;

    public JobListAdapter(Context context, List<ServiceRequest> items) {
        this.context = context;
        this.items = items;
    }

    public JobViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);

        JobViewHolder vh = new JobViewHolder(v);
        return vh;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void bindItem(JobViewHolder holder, final int pos){
        final ServiceRequest req = items.get(pos);
        // Both optional labels start hidden on every bind, so a recycled holder never keeps a
        // label meant for another row or type.
        holder.statusView.setVisibility(View.GONE);
        holder.reqTypeView.setVisibility(View.GONE);

        if(items.get(pos).isService()){

            // Restores the titles saved from the layout. This undoes the "Garage Name:" and
            // "Location:" text that a non-service row may have left on this recycled holder.
            holder.customerTitleView.setText(holder.customerTitleText);
            holder.serviceTitleView.setText(holder.serviceTitleText);
            holder.customerView.setText(req.getCustomerName());
            holder.serviceView.setText(req.getServiceName());

            if(serviceType==1 ){
                holder.statusView.setText(new StatusLabels().getLabel(req.getState()));
                holder.statusView.setVisibility(View.VISIBLE);
            }
            // DateUtils.formatDate turns the request's updated time into the shown date. The whole
            // date container is made visible again in case a non-service row hid it.
            holder.dateView.setText(DateUtils.formatDate(req.getUpdatedTime()));
            holder.dateContainer.setVisibility(View.VISIBLE);
            holder.reqTypeView.setVisibility(View.GONE);
            if(serviceType==2 ){
                holder.reqTypeView.setText("("+req.getRequestType()+")");
                holder.reqTypeView.setVisibility(View.VISIBLE);
            }
        }else {
            // Non-service rows show the customer name under the garage heading and the request's
            // location in the service slot. The date block is hidden rather than blanked.
            holder.customerTitleView.setText("Garage Name:");
            holder.serviceTitleView.setText("Location:");
            holder.customerView.setText(req.getCustomerName());
            holder.serviceView.setText(req.getLocation());
            holder.dateContainer.setVisibility(View.GONE);
        }

        if(clickable){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time against the current serviceType. With the default 0 the
                    // listener is attached but taps do nothing.
                    if(!(serviceType==3 || serviceType==1 || serviceType==2 || serviceType==11))
                        return;

                    Intent intent = new Intent(context, JobDetaildActivity2.class);
                    intent.putExtra("JOB_ID", req.getId());
                    intent.putExtra("MEMBER_ID", req.getMembershipId());
                    intent.putExtra("SERVICE_ID", req.getServiceId());
                    // Unlike the compact list, this also passes the service type, so the detail
                    // screen receives which of 1, 2, 3 or 11 was set.
                    intent.putExtra("SERVICE_TYPE", serviceType);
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
        bindItem((JobViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class JobViewHolder extends RecyclerView.ViewHolder {
        private TextView reqTypeView;
        private TextView customerView;
        private TextView serviceView;
        private TextView statusView;
        private TextView dateView;
        private TextView serviceTitleView;
        private TextView customerTitleView;
        private LinearLayout dateContainer;
        /**
         * Original title texts, read once from the freshly inflated layout before any bind changes
         * them, so bindItem can restore them for service rows.
         */
        private CharSequence customerTitleText;
        private CharSequence serviceTitleText;

        JobViewHolder(View itemView) {
            super(itemView);

            reqTypeView = (TextView) itemView.findViewById(R.id.reqType);
            customerView = (TextView) itemView.findViewById(R.id.customer);
            serviceView = (TextView) itemView.findViewById(R.id.service);
            statusView = (TextView) itemView.findViewById(R.id.status);
            dateView = (TextView) itemView.findViewById(R.id.date);
            serviceTitleView = (TextView) itemView.findViewById(R.id.ServiceTitle);
            customerTitleView = (TextView) itemView.findViewById(R.id.customer_title1);
            dateContainer = (LinearLayout) itemView.findViewById(R.id.dateContainer);
            customerTitleText = customerTitleView.getText();
            serviceTitleText = serviceTitleView.getText();
        }
    }
}
