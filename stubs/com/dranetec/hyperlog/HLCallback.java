// Stand-in for the library maker's logging library (com.dranetec.hyperlog): the result of pushing
// the stored log lines.
package com.dranetec.hyperlog;

import android.support.annotation.NonNull;

import com.dranetec.hyperlog.error.HLErrorResponse;

public interface HLCallback {

    void onSuccess(@NonNull Object response);

    void onError(@NonNull HLErrorResponse errorResponse);
}
