/*
 * Wraps the map's view in a FrameLayout that reports each touch-down and touch-up on the map to
 * the callback, then passes the event on so map gestures still work. The callback can be set at
 * any time and is skipped while null.
 */
package com.dranetec.lib.internal.consumer.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;

/**
 * Map fragment whose view tells the callback when a touch on the map starts and ends.
 */
public class TouchableSupportMapFragment extends SupportMapFragment {

    private MapFragmentView callback;

    public void setCallback(MapFragmentView callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper, not the map view, becomes the fragment's view, so it sees every touch
        // before the map does.
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (callback != null) {
                // Only ACTION_DOWN and ACTION_UP are reported; moves and other actions only pass
                // through.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    callback.onTouchDown(event);
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    callback.onTouchUp(event);
            }
            // The event is always forwarded, with or without a callback.
            return super.dispatchTouchEvent(event);
        }
    }
}
