package com.dranetec.lib.activity;

import android.content.Context;

import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;

/**
 * Activities of a mock session: the simulated route confirms them.
 */
public class MockActivityDetector extends BaseActivityDetector {

    public MockActivityDetector(Context context, UserPreferences userPreferences, SDKDataManager dataManager,
                                ActivityRecognitionUpdateListener listener) {
        super(context, userPreferences, dataManager, listener);
    }

    /**
     * Nothing to set up: the mock location service confirms the first activity when it starts.
     */
    @Override
    public void initialize() {
    }
}
