package com.dranetec.lib.internal.common.network;

import android.content.Context;

/**
 * An interface for communicating over network
 */
public interface NetworkManager {
    /**
     * Executes the request
     *
     * @param request Request
     */
    void execute(Context context, DraneTecNetworkRequest<?> request);

    /**
     * Cancels the requests linked to the given tag
     *
     * @param tag Tag of the requests to cancel
     */
    void cancel(Object tag);
}
