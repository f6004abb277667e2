package com.dranetec.lib.callbacks;

import android.support.annotation.NonNull;

import com.dranetec.lib.models.ErrorResponse;

/**
 * Receives errors of SDK work that was not started by a call with its own DraneTecCallback.
 */
public interface DraneTecEventCallback {

    void onError(@NonNull ErrorResponse errorResponse);
}
