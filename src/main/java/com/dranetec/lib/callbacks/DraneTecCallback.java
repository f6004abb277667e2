package com.dranetec.lib.callbacks;

import android.support.annotation.NonNull;

import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

/**
 * Receives the outcome of an asynchronous call: exactly one of the two methods is called.
 */
public interface DraneTecCallback {

    void onSuccess(@NonNull SuccessResponse response);

    void onError(@NonNull ErrorResponse errorResponse);
}
