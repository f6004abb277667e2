package com.dranetec.lib.example;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.tracking.MapProvider.DraneTecMapFragment;

import java.util.Arrays;

/**
 * Example of a caller app's part in the library's map view: it embeds DraneTecMapFragment, sets
 * its adapter, callback and use case (extra "use_case": 0 order, 1 transport, 2 location sharing,
 * 3 placeline, 4 day summary, 5 place selector), and tracks the actions named by the extra
 * "action_ids" (comma-separated), "unique_id" or "collection_id". A place picked in the selector
 * becomes the title.
 */
public class MapExampleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_example);
        DraneTecMapFragment mapFragment = (DraneTecMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_example_fragment);
        mapFragment.setMapAdapter(new DraneTecMapAdapter(this));
        mapFragment.setMapCallback(new MapFragmentCallback() {
            @Override
            public void onExpectedPlaceSelected(Place place) {
                setTitle(place.getPlaceDisplayString());
            }
        });
        mapFragment.setUseCaseType(getIntent().getIntExtra("use_case", 0));

        DraneTecCallback callback = new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse response) {
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                Toast.makeText(MapExampleActivity.this, errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        if (getIntent().hasExtra("action_ids"))
            DraneTec.trackAction(Arrays.asList(getIntent().getStringExtra("action_ids").split(",")), callback);
        else if (getIntent().hasExtra("unique_id"))
            DraneTec.trackActionByUniqueId(getIntent().getStringExtra("unique_id"), callback);
        else if (getIntent().hasExtra("collection_id"))
            DraneTec.trackActionByCollectionId(getIntent().getStringExtra("collection_id"), callback);
    }
}
