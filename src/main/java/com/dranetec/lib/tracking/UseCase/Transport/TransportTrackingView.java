/*
 * A fragment that differs from its order-tracking parent only by its factory arguments and by the
 * presenter it attaches on attach.
 */
package com.dranetec.lib.tracking.UseCase.Transport;

import android.content.Context;
import android.os.Bundle;

import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingPresenter;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingView;

public class TransportTrackingView extends OrderTrackingView {

    public static TransportTrackingView getInstance() {
        TransportTrackingView fragment = new TransportTrackingView();
        Bundle args = new Bundle();
        // The int stored under "type" travels in the fragment arguments and is read back only by
        // code that reads those arguments.
        args.putInt("type", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is replaced on every attach and bound to this view at once, so presenter
        // calls reach a live view.
        presenter = new TransportTrackingPresenter();
        ((OrderTrackingPresenter) presenter).attach(this);
    }
}
