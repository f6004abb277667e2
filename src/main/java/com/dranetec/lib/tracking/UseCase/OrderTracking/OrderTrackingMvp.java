/*
 * Empty view and presenter contracts for order tracking; they add no methods.
 */
package com.dranetec.lib.tracking.UseCase.OrderTracking;

public interface OrderTrackingMvp {

    interface View {

    }

    interface Presenter {

    }
}
