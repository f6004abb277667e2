/*
 * An ActionDispatcher that hands back the TransmissionControl it was built with, returning that
 * same instance on every fire call without copying or changing it.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.ActionDispatcher;

public class TransmissionActionDispatcher implements ActionDispatcher {
    TransmissionControl transmissionControl;

    public TransmissionActionDispatcher(TransmissionControl control) {
        this.transmissionControl = control;
    }

    @Override
    public TransmissionControl fire() {
        return transmissionControl;
    }
}
