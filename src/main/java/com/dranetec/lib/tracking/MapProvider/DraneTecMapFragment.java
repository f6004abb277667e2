/*
 * Hosts the map screen: a child map fragment, a bottom panel fragment chosen by use-case type, and
 * the bound (re-center) and back buttons around them. The GoogleMap arrives asynchronously in
 * onMapReady, which positions the camera, registers this class as every map listener and asks the
 * current BaseView to redraw. The base views then call back through MapFragmentView
 * (addOrUpdateMarker, the polyline setters, bindMapBound and the clear methods) to draw on the
 * map. All markers, their anchors, sizes and pulse animators are held in the shared HTMapModel
 * keyed by KeyPair, which onCameraIdle, bindMapBound and getInfoWindow all read. Most drawing
 * methods do nothing until the map exists and the activity is still alive.
 */
package com.dranetec.lib.tracking.MapProvider;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.consumer.models.HTMapModel;
import com.dranetec.lib.internal.consumer.models.HTMarker;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.internal.consumer.view.MarkerAnimation;
import com.dranetec.lib.internal.consumer.view.PlaceSelector.PlaceSelector;
import com.dranetec.lib.internal.consumer.view.RippleView;
import com.dranetec.lib.internal.consumer.view.TouchableSupportMapFragment;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.placeline.Placeline;
import com.dranetec.lib.placeline.PlacelineActivitySummaryView;
import com.dranetec.lib.tracking.BottomSheetErrorDialog;
import com.dranetec.lib.tracking.UseCase.LocationSharing.LocationSharingView;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingView;
import com.dranetec.lib.tracking.UseCase.Transport.TransportTrackingView;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the map's camera, click, marker and info-window listener, the child map's touch
 * listener, the place selector's listener, and the MapFragmentView the base views draw through.
 */
public class DraneTecMapFragment extends Fragment implements View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraIdleListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener,
        PlaceSelector.PlaceSelectorViewListener, PlaceSelector.ButtonListener, MapFragmentView {

    private static final String TAG = DraneTecMapFragment.class.getSimpleName();

    FrameLayout mBottomContainer;

    RelativeLayout mRelativeLayout;
    MapFragmentCallback mMapFragmentCallback;
    private GoogleMap mMap;
    RippleView mBackButton;
    ImageView mBackground;
    /**
     * Points the camera should fit instead of all markers. setMapBoundsLatLng fills it, and it
     * stays in force until the bound button clears it.
     */
    List<LatLng> mSelectedMarkersForMapBound;
    /**
     * Set by any touch on the map so bindMapBound stops moving the camera under the user's finger.
     * A marker click, the bound button or bindMapBound(true) clears it.
     */
    boolean mUserInteractionDisableMapBound;
    FloatingActionButton mBoundButton;
    HTMapModel mHTMapModel;
    DraneTecMapAdapter mDraneTecMapAdapter;
    View mParentView;
    BaseView mBaseView;
    /**
     * True while a bounds animation started by bindMapBound is running, so repeated calls do not
     * stack. onCameraIdle and onTouchDown reset it.
     */
    boolean isZooming;
    /**
     * Last idle zoom level, reused when bindMapBound centers on a single point; that path raises
     * it to at least 16.
     */
    Float mCameraZoom = 17.0f;
    FragmentTransaction mFragmentTransaction;
    int mWidth, mHeight;
    Point mRightBottom;
    VisibleRegion mVisibleRegion;
    Projection mProjection;
    /**
     * Device location fetched once when the view is created; used for the first camera position
     * and handed to the place selector.
     */
    LatLng firstLatLng;
    /**
     * Use-case type as assigned in setUseCaseType: 0 order tracking, 1 transport, 2 location
     * sharing, 3 Placeline, 4 activity summary, 5 place selector.
     */
    private int useCaseType;
    /**
     * Pulse ring diameter recomputed from the zoom in onCameraIdle; the ring animator reads it at
     * each repeat.
     */
    private int mRippleRadius = 160;
    Polyline mRoutePolyline;
    Polyline mExpectedRoutePolyline;
    private BottomSheetErrorDialog bottomSheetDialog;
    /**
     * Markers added through addCustomMarker; clearView re-adds them, so they survive map clears
     * and use-case switches.
     */
    List<MarkerModel> customMarkerModels = new ArrayList<>();

    public DraneTecMapFragment() {
    }

    /**
     * Either fine or coarse permission is enough to turn on the my-location layer in
     * setMapGestures and to read the location in bindMapBound.
     */
    private boolean checkForLocationPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The model is created only if absent, so a re-attached fragment keeps its markers, while
        // the selected-bounds list starts empty again.
        initialize();
    }

    private void initialize() {
        if (mHTMapModel == null) mHTMapModel = new HTMapModel();
        mSelectedMarkersForMapBound = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.dranetec_map_fragment, container, false);

        // The location arrives asynchronously, so firstLatLng may still be null when onMapReady
        // runs; that method then falls back to the saved location. Errors leave it null.
        DraneTec.getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

                DraneTecLocation location = (DraneTecLocation) successResponse.getResponseObject();
                if (location != null && location.getLatLng() != null)
                    firstLatLng = location.getLatLng();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

            }
        });
        // The root view must take focus in touch mode or its key listener never receives the back
        // key.
        mParentView.setFocusableInTouchMode(true);
        mParentView.requestFocus();
        mParentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The callback gets the first chance to consume back. Otherwise the
                        // activity handles it here, and the key is reported as handled.
                        if (mMapFragmentCallback != null && mMapFragmentCallback.onBackButtonPressed()) {
                            return true;
                        }
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        initView();
        // A transaction is opened here; bottom fragments are added through their own transactions
        // in addBottomFragment.
        mFragmentTransaction = getChildFragmentManager().beginTransaction();
        return mParentView;
    }

    private void initView() {
        // The map fragment is declared in the inflated layout, so it is fetched from the child
        // manager; getMapAsync later calls onMapReady on the main thread.
        TouchableSupportMapFragment mapFragment =
                (TouchableSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // Registers this class for the wrapper's onTouchDown and onTouchUp, which drive the
        // bound-button logic.
        mapFragment.setCallback(this);
        mapFragment.getMapAsync(this);

        mRelativeLayout = (RelativeLayout) mParentView.findViewById(R.id.bottom_sliding_up_panel);
        mBottomContainer = (FrameLayout) mParentView.findViewById(R.id.bottom_container);

        mBackground = (ImageView) mParentView.findViewById(R.id.background);

        mBackButton = (RippleView) mParentView.findViewById(R.id.back_button);
        mBackButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The ripple has to finish before back is handled. The callback may consume the
                // event; otherwise the activity's back runs.
                if ((mMapFragmentCallback == null || !mMapFragmentCallback.onBackButtonPressed()) &&
                        getActivity() != null) {
                    getActivity().onBackPressed();
                }
                // Type 3 is the Placeline view (see setUseCaseType), so leaving it also reports
                // the close and hides the button.
                if (mBaseView != null && mBaseView.getType() == 3) {
                    if (mMapFragmentCallback != null)
                        mMapFragmentCallback.onPlacelineViewClosed();
                    hideBackButton();
                }
            }
        });

        mBoundButton = (FloatingActionButton) mParentView.findViewById(R.id.bound_button);

        mBoundButton.setOnClickListener(this);
    }

    /**
     * Only takes effect once a Placeline base view is set; otherwise the listener is dropped.
     */
    public void setPlacelineViewListener(Placeline.PlacelineViewListener placelineViewListener) {
        if (mBaseView instanceof Placeline) {
            ((Placeline) mBaseView).setPlacelineViewListener(placelineViewListener);
        }
    }

    /**
     * Guard used by nearly every map method, since map and activity callbacks can arrive after the
     * fragment is gone or before the map is ready.
     */
    private boolean isMapAndActivityAlive() {
        return mMap != null && getActivity() != null && !getActivity().isFinishing() && getContext() != null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapLoadedCallback(this);
        // Camera priority: the adapter's initial state, then firstLatLng at zoom 15, then the last
        // saved location at zoom 15. Without an adapter the camera is left where the map starts.
        if (isMapAndActivityAlive()) {
            if (mDraneTecMapAdapter != null) {
                // The adapter is asked twice, so it must return a non-null update on the second
                // call whenever it did on the first.
                if (mDraneTecMapAdapter.getMapFragmentInitialState(getContext()) != null) {
                    mMap.moveCamera(mDraneTecMapAdapter.getMapFragmentInitialState(getContext()));
                } else if (firstLatLng != null)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng,
                            15.0f));
                else if (DraneTec.getSavedCurrentLocation() != null &&
                            !DraneTec.getSavedCurrentLocation().isLocationNull()) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DraneTec.getSavedCurrentLocation(
                    ).getLatLng(), 15.0f));
                }
            }
        }

        // The map may come before its view is laid out; the held actions are drawn (and the
        // camera fitted to them) once it is.
        if (mBaseView != null)
            mParentView.post(new Runnable() {
                @Override
                public void run() {
                    mBaseView.refreshViews();
                }
            });

        // Everything below touches mMap, so it stops here if the callback passed no map.
        if (mMap == null) return;

        // Traffic is switched on only through the adapter; with no adapter set the map's default
        // stays.
        if (mDraneTecMapAdapter != null)
            mMap.setTrafficEnabled(mDraneTecMapAdapter.showTrafficLayer());

        mMap.setOnCameraIdleListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(this);
        mMap.setOnInfoWindowClickListener(this);

        // Applies the library's bundled style; a parse failure is only logged.
        setMapStyle(R.raw.map_style);
        setMapGestures();

        // The host is told last, after listeners, style and gestures are in place, so its own
        // settings override these.
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapReadyCallback(getContext(), mMap);
        }
    }

    private void setMapGestures() {
        if (mDraneTecMapAdapter != null && checkForLocationPermission()) {
            // Type 2, location sharing, never enables the my-location dot; the button itself is
            // hidden in every case by the call below.
            if (useCaseType != 2) {
                mMap.setMyLocationEnabled(mDraneTecMapAdapter.setMyLocationEnabled(getContext()));
            }
            // Passing false hides the built-in button after moving it; placement still runs so
            // that any later enabling shows it at the bottom.
            setupMyLocationButton(false);
        }
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
    }

    private void setupMyLocationButton(boolean enabled) {
        try {
            // The my-location button is looked up through the map view's internal child ids
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((View) getView()
                    .findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"))
                    .getLayoutParams();
            // Moves the button from the top to the bottom of its parent with a 50 px bottom
            // margin. Any failure to find the view is logged and ignored.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 0, 50);
        } catch (Exception e) {
            HyperLog.e(TAG, e.getMessage());
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void onMapLoaded() {
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapLoadedCallback(getContext(), mMap);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapClick(getContext(), mMap);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping a marker counts as opting back into automatic bounds, undoing the touch that
        // preceded it.
        mUserInteractionDisableMapBound = false;
        // Markers are tagged with their KeyPair in addOrUpdateMarker; untagged markers skip the
        // base view and callback and only show their info window.
        KeyPair pair = (KeyPair) marker.getTag();
        if (pair != null) {
            if (mBaseView != null) {
                isInfoWindow(pair.getType());

                mBaseView.onMarkerClick(pair, marker);
            }

            if (mMapFragmentCallback != null) {
                switch (pair.getType()) {
                    case HERO:
                        mMapFragmentCallback.onHeroMarkerClicked(getContext(), pair.getId(), marker);
                        break;
                    case EXPECTED:
                        mMapFragmentCallback.onExpectedPlaceMarkerClicked(getContext(), pair.getId(), marker);
                        break;
                    default:
                        break;
                }
            }
        }
        // Returning true stops the map's default reaction to the tap, which would also move the
        // camera, so the info window is shown explicitly.
        marker.showInfoWindow();
        return true;
    }

    /**
     * Info-window entries are tracked in the model like markers but are excluded from bounds
     * fitting and given the overlap layout in onCameraIdle.
     */
    private boolean isInfoWindow(MarkerModel.Type type) {
        return MarkerModel.Type.HERO_INFO.equals(type) || MarkerModel.Type.EXPECTED_INFO.equals(type)
                || MarkerModel.Type.SOURCE_INFO.equals(type) || MarkerModel.Type.CUSTOM_INFO.equals(type);
    }


    @Override
    public View getInfoWindow(Marker marker) {

        KeyPair pair = (KeyPair) marker.getTag();

        // The adapter's own view wins; only when it returns null does the base view supply one.
        View resultView = mDraneTecMapAdapter.getInfoWindowOfMarker(marker);
        if (resultView != null) return resultView;
        if (pair != null) {

            MarkerModel model = null;
            if (mBaseView != null) {
                model = mBaseView.getInfoWindowModel(pair);
            }

            // Returning null lets the map show its default window, which without a title shows
            // nothing.
            if (model == null) return null;

            // Default anchor {0, 1} is the image's bottom-left corner.
            float[] anchor = mHTMapModel.getMarkerAnchor(model.getPair());

            if (anchor == null) anchor = new float[]{0.0f, 1.0f};

            float[] infoWindowAnchor = new float[]{0.0f, 1.0f};
            // The marker's recorded size is needed to convert the box position into
            // marker-relative anchor units; without it the default {0, 1} is used.
            if (mHTMapModel.getHTMarker(pair) != null) {
                infoWindowAnchor = getInfoWindowAnchor
                        (anchor[0], anchor[1], model.getView(),
                                mHTMapModel.getHTMarker
                                        (pair).getWidth(),
                                mHTMapModel.getHTMarker
                                        (pair).getHeight());
            }

            marker.setInfoWindowAnchor
                    (infoWindowAnchor[0], infoWindowAnchor[1]);
            // Stores the box's anchor, a model entry with no Marker, and the measured box size so
            // onCameraIdle can lay it out again as the camera moves.
            mHTMapModel.addMarkerAnchor(model.getPair(),
                    anchor);
            mHTMapModel.addMarker(model.getPair(), null);
            mHTMapModel.addDimension(model.getPair(),
                    model.getView().getMeasuredWidth(),
                    model.getView().getMeasuredHeight());

            return model.getView();
        }

        return null;
    }

    private float[] getInfoWindowAnchor(float anchorX, float anchorY, View view,
                                        int markerWidth, int markerHeight) {
        return getInfoWindowAnchor(anchorX, anchorY, view.getMeasuredWidth(), view.getMeasuredHeight(), markerWidth, markerHeight);
    }

    /**
     * Returns the info-window anchor in units of the marker image, which setInfoWindowAnchor
     * expects. The box is shifted by its width less both margins, scaled by how far anchorX is
     * from the middle.
     */
    private float[] getInfoWindowAnchor(float anchorX, float anchorY, int infoBoxWidth, int infoBoxHeight,
                                        int markerWidth, int markerHeight) {
        float[] newAnchor = new float[2];
        float toolTipMargin = getResources().getDimension(R.dimen.info_box_margin);

        // Example: anchorX 0, box 200 px, margin 10 px, marker 40 px gives 1 - 0 + (200 - 20) / 40
        // × 0.5 = 3.25 marker widths to the right. An anchor X of 0.5 leaves it centered.
        newAnchor[0] = 1 - anchorX + ((infoBoxWidth * 1.0f) - (2 * toolTipMargin)) / markerWidth * (0.5f - anchorX);
        // A top anchor (Y = 0) puts the box below the marker, one marker height plus the box
        // height less the margin; any other Y keeps it near the top edge.
        if (anchorY == 0) {
            newAnchor[1] = 1 + (((infoBoxHeight * 1.0f) - (toolTipMargin)) / markerHeight);
        } else {
            newAnchor[1] = (toolTipMargin) / markerHeight;
        }
        return newAnchor;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onTouchUp(MotionEvent motionEvent) {
    }

    @Override
    public void onTouchDown(MotionEvent motionEvent) {
        // Any touch on the map turns automatic fitting off until the user asks for it again.
        mUserInteractionDisableMapBound = true;

        isZooming = false;
        // The reset button appears only when there is something on the map to fit to.
        if (!mHTMapModel.isEmpty()) {
            showResetBoundButton();
        }

    }

    @Override
    public void onCameraIdle() {
        // The camera can settle after the fragment is detached; without this guard the projection
        // reads below would fail.
        if (!isMapAndActivityAlive()) {
            return;
        }
        isZooming = false;

        mCameraZoom = mMap.getCameraPosition().zoom;
        // Rounds the zoom to the nearest half step: 15.24 × 10 = 152.4, / 5 = 30.48, rounds to 30,
        // × 5 / 10 = 15.0; while 15.3 becomes 15.5.
        float scaled = (float) (5 * Math.round((mCameraZoom * 10) /
                5.0f)) / 10.0f;

        // A whole step halves the diameter per zoom level: 16.0 gives 10 × 2^4 = 160 and 15.0
        // gives 320.
        if (scaled == (int) scaled) {
            mRippleRadius = (int) (10 * Math.pow(2, (20
                    - scaled)));
        } else {
            // A half step uses the lower whole level and takes off a quarter: 15.5 gives 10 × 2^5
            // = 320, then 320 - 80 = 240.
            mRippleRadius = (int) (10 * Math.pow(2, ((20 -
                    (int) scaled))));
            mRippleRadius = mRippleRadius - (mRippleRadius / 4);
        }

        mProjection = mMap.getProjection();
        mVisibleRegion = mProjection.getVisibleRegion();
        // The screen position of the visible region's bottom-right corner gives the map's
        // on-screen width and height, which the anchor calculation uses.
        mRightBottom = mProjection.toScreenLocation(mVisibleRegion.nearRight);

        mWidth = mRightBottom.x;
        mHeight = mRightBottom.y;

        if (mHTMapModel == null) return;

        float[] prevAnchor = new float[2];

        Point prevTopLeft = null;
        Point prevBottomRight = null;

        // Each idle restarts the pulse of animated hero markers at the new radius, then re-anchors
        // info windows so they stay on screen and avoid each other.
        for (Map.Entry<KeyPair, HTMarker> entry : mHTMapModel.getHtMarkerHashMap().entrySet()) {

            HTMarker htMarker = entry.getValue();
            KeyPair pair = entry.getKey();

            if (htMarker != null) {

                // Passing true only updates an existing animator's values, so the ring grows to
                // the radius of the new zoom.
                if (MarkerModel.Type.HERO.equals(pair.getType()) && htMarker.isAnimate()) {
                    startPulse(true, pair);
                }
            }

            // Only info-window entries are laid out. Entries without a Marker are skipped, except
            // hero info windows, which borrow the hero marker.
            if (htMarker == null || !isInfoWindow(pair.getType()) || (htMarker.getMarker() == null &&
                    !MarkerModel.Type.HERO_INFO.equals(pair.getType()))) {
                continue;
            }

            Marker marker = htMarker.getMarker();

            // A hero info window sits on the hero marker itself, so its position is taken from
            // that marker, and it is skipped while its window is hidden.
            if (MarkerModel.Type.HERO_INFO.equals(pair.getType())) {
                KeyPair key = new KeyPair(pair.getId(), MarkerModel.Type.HERO);
                HTMarker heroMarker = mHTMapModel.getHTMarker(key);

                if (heroMarker != null) {
                    marker = heroMarker.getMarker();

                    if (!marker.isInfoWindowShown()) {
                        continue;
                    }
                }
            }

            float[] anchor = htMarker.getAnchor();
            Point markerPoint = mProjection.toScreenLocation(marker.getPosition());
            // Picks an anchor that keeps the box inside the mWidth × mHeight screen area around
            // the marker's screen point.
            float[] newAnchor = HTMapUtils.calculateAnchorPoints(mProjection,
                    marker, mWidth, mHeight);

            // The first box processed becomes the reference; each later box is compared only with
            // it, since the reference is never replaced.
            if (prevTopLeft == null || prevBottomRight == null) {
                prevTopLeft = new Point((int) (markerPoint.x - (newAnchor[0] *
                        htMarker.getWidth())), (int) (markerPoint.y - (newAnchor[1]
                        * htMarker.getHeight())));
                prevBottomRight = new Point(prevTopLeft.x + htMarker.getWidth(),
                        prevTopLeft.y + htMarker.getHeight());
                prevAnchor = newAnchor;
            } else {
                Point currentTopLeft = new Point((int) (markerPoint.x - (newAnchor[0]
                        * htMarker.getWidth())), (int) (markerPoint.y - (newAnchor[1] * htMarker.getHeight())));
                Point currentBottomRight = new Point(currentTopLeft.x + htMarker.getWidth(), currentTopLeft.y +
                        htMarker.getHeight());
                // On overlap, the later box is mirrored on the axis where both boxes share an
                // anchor value, X before Y.
                if (HTMapUtils.isInfoWindowOverLapping(prevTopLeft, prevBottomRight, currentTopLeft, currentBottomRight)) {
                    if (prevAnchor[0] == newAnchor[0]) {
                        newAnchor[0] = 1 - newAnchor[0];
                    } else if (prevAnchor[1] == newAnchor[1]) {
                        newAnchor[1] = 1 - newAnchor[1];
                    }
                }
            }

            // Hero windows are real info windows, so both the old and new anchors are converted to
            // hero-marker units before the animated change.
            if (MarkerModel.Type.HERO_INFO.equals(pair.getType())) {

                KeyPair key = new KeyPair(pair.getId(), MarkerModel.Type.HERO);

                HTMarker heroMarker = mHTMapModel.getHTMarker(key);

                setNewAnchor(marker, getInfoWindowAnchor(anchor[0], anchor[1], htMarker.getWidth(),
                        htMarker.getHeight(), heroMarker.getWidth(), heroMarker.getHeight()),
                        getInfoWindowAnchor(newAnchor[0], newAnchor[1], htMarker.getWidth(),
                                htMarker.getHeight(), heroMarker.getWidth(), heroMarker.getHeight()), true);


            } else {
                // Other info-window entries are their own markers, so their icon anchor is
                // animated directly.
                setNewAnchor(marker, anchor, newAnchor, false);
            }
            // The new anchor is stored so the next idle animates from where the box now is.
            entry.setValue(htMarker.setAnchor(newAnchor));
        }
        // The host is told after markers and pulses are updated for the new camera.
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onCameraIdleCallback(getContext(), mMap);
        }
    }

    private void setNewAnchor(Marker marker, float[] anchor, float[] newAnchor) {
        MarkerAnimation.interpolateAnchor(marker, anchor, newAnchor, false);
    }

    /**
     * With no previous anchor the new one is set at once, since there is nothing to animate from.
     */
    private void setNewAnchor(Marker marker, float[] anchor, float[] newAnchor, boolean isInfoWindow) {
        if (anchor != null) {
            MarkerAnimation.interpolateAnchor(marker, anchor, newAnchor, isInfoWindow);
        } else {
            if (isInfoWindow) {
                marker.setInfoWindowAnchor(newAnchor[0], newAnchor[1]);
            } else {
                marker.setAnchor(newAnchor[0], newAnchor[1]);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Untagged markers are ignored; tags are set only in addOrUpdateMarker.
        KeyPair pair = (KeyPair) marker.getTag();
        if (pair == null)
            return;

        // Info windows are drawn as snapshots, so hiding and showing again makes the map call
        // getInfoWindow again and draw the state after the base view and adapter have reacted.
        marker.hideInfoWindow();

        if (mBaseView != null) {
            mBaseView.onMarkerInfoWindowClick(pair);
        }

        mDraneTecMapAdapter.onInfoWindowClick(marker);

        marker.showInfoWindow();
        marker.showInfoWindow();

    }

    @Override
    public void onClick(View view) {
        // The bound button drops any user selection and re-enables fitting. A zoom of 15 is given
        // so a single point ends at 16, the floor in bindMapBound.
        if (view.getId() == mBoundButton.getId()) {
            mSelectedMarkersForMapBound.clear();
            mUserInteractionDisableMapBound = false;
            mCameraZoom = 15.0f;
            bindMapBound();
            // False leaves the button INVISIBLE rather than GONE, so it still takes up its space.
            hideResetBoundButton(false);
        }
    }

    /**
     * Drives the expanding ring under a hero marker. With repeat false an existing animator is
     * left alone; with repeat true its end value is updated to the current radius.
     */
    private void startPulse(boolean repeat, final KeyPair pair) {
        if (mHTMapModel.getHTMarker(pair) == null) return;

        final GroundOverlay ground = mHTMapModel.getHTMarker(pair).getHeroMarkerPulse();

        ValueAnimator animator = mHTMapModel.getHTMarker(pair).getValueAnimator();

        // Without a connection the ring is removed and its animation canceled. The method still
        // goes on below and may start or update the animator.
        if (!DraneTecUtils.isInternetConnected(getContext())) {
            if (ground != null) {
                ground.remove();
            }
            if (animator != null) {
                animator.cancel();
            }
        }

        if (animator == null || repeat) {
            final int circleDiameter = mRippleRadius;
            // A one-element array so the update listener can read a diameter that
            // onAnimationRepeat changes later.
            final int[] diameter = {circleDiameter};

            if (animator != null) {
                animator.setIntValues(0, diameter[0]);
            } else {
                animator = new ValueAnimator();

                // Repeats forever from 0 over 2 seconds until canceled by cancelPulse, stopPulse
                // or addOrUpdateMarker.
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.RESTART);

                animator.setIntValues(0, diameter[0]);
                animator.setDuration(2000L);
                animator.setEvaluator(new IntEvaluator());
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                final ValueAnimator finalAnimator = animator;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The ring widens with the fraction and fades as it grows: at 0.5 it is
                        // half the diameter and half transparent.
                        float animatedFraction = finalAnimator.getAnimatedFraction();
                        ground.setDimensions(animatedFraction * diameter[0]);
                        ground.setTransparency(animatedFraction);
                    }
                });

                // This listener holds the first ring overlay; addOrUpdateMarker attaches a new
                // ring only when the stored one is null, and cancelPulse removes the listeners.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        ground.setTransparency(1);
                        ground.setVisible(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        ObjectAnimator animator1 =
                                ObjectAnimator.ofFloat(ground, "transparency", 1.0f, 0.0f);
                        animator1.setDuration(500L);
                        animator1.start();
                        ground.setVisible(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // The diameter is refreshed only between cycles, so a zoom change takes
                        // effect at the next ripple.
                        diameter[0] = mRippleRadius;
                    }
                });

                animator.start();
            }
        }
        // Stores the animator, or the existing one, so later calls find it through the model.
        mHTMapModel.getHTMarker(pair).setValueAnimator(animator);
    }

    private void cancelPulse(HTMarker htMarker) {
        if (htMarker == null || htMarker.getValueAnimator() == null) return;
        // Listeners are removed before canceling so the cancel fade-out never runs.
        htMarker.getValueAnimator().removeAllListeners();
        htMarker.getValueAnimator().cancel();
    }

    /**
     * Unlike cancelPulse, the listeners stay, so the cancel listener hides the ring.
     */
    private void stopPulse(MarkerModel model) {
        if (mHTMapModel.getHTMarker(model.getPair()) == null) return;

        ValueAnimator animator = mHTMapModel.getHTMarker(model.getPair()).getValueAnimator();
        if (animator != null) animator.cancel();
    }

    @Override
    public void bindMapBound() {
        if (!isMapAndActivityAlive()) {
            return;
        }
        // Skips while a previous fit is still animating; onCameraIdle clears the flag.
        if (mHTMapModel == null || isZooming) {
            return;
        }

        if (mUserInteractionDisableMapBound) return;

        // Padding is refreshed first so the fit keeps content clear of the bottom panel and
        // button.
        updateMapPadding();

        isZooming = true;
        CameraUpdate cu = null;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        int nIncludedMarkersCount = 0;

        // With no selection, the fit covers every real marker, the expected route, the route for
        // Placeline (type 3) and the device location for the activity summary (type 4).
        if (mSelectedMarkersForMapBound.isEmpty()) {
            for (Map.Entry<KeyPair, HTMarker> entry : mHTMapModel.getHtMarkerHashMap().entrySet()) {
                // Info-window entries can have no Marker and are never fitted.
                if (!isInfoWindow(entry.getKey().getType())) {
                    Marker marker = entry.getValue().getMarker();
                    if (marker != null) {
                        nIncludedMarkersCount++;
                        boundsBuilder.include(marker.getPosition());
                    }
                }
            }
            if (mExpectedRoutePolyline != null) {
                if (mExpectedRoutePolyline.getPoints() != null) {
                    for (LatLng latLng : mExpectedRoutePolyline.getPoints()) {
                        boundsBuilder.include(latLng);
                        nIncludedMarkersCount++;
                    }
                }
            }

            if (useCaseType == 3 && mRoutePolyline != null && mRoutePolyline.getPoints() != null) {
                for (LatLng latLng : mRoutePolyline.getPoints()) {
                    boundsBuilder.include(latLng);
                    nIncludedMarkersCount++;
                }
            }

            if (useCaseType == 4 && mMap.isMyLocationEnabled() &&
                    mMap.getMyLocation() != null) {
                boundsBuilder.include(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
                nIncludedMarkersCount++;
            }

            // With nothing to fit, the flag is reset here since no camera move will follow to
            // reset it.
            if (nIncludedMarkersCount == 0) {
                isZooming = false;
                return;
            } else if (nIncludedMarkersCount == 1) {
                //Have to center on the point
                if (mCameraZoom < 16) {
                    // A single point is centered at zoom at least 16; with mCameraZoom 18 it keeps
                    // 18.
                    mCameraZoom = 16f;
                }

                cu = CameraUpdateFactory.newLatLngZoom(boundsBuilder.build().getCenter(), mCameraZoom);
            } else {
                final LatLngBounds bounds = boundsBuilder.build();
                LatLng center = bounds.getCenter();
                // Bounds whose diagonal is under 400 m would zoom in too far, so the center is
                // kept at the current zoom, raised to at least 16.
                if (areBoundsTooSmall(bounds)) {
                    float zoom = mMap.getCameraPosition().zoom;
                    if (zoom < 16) {
                        zoom = 16f;
                    }
                    cu = CameraUpdateFactory.newLatLngZoom(center, zoom);
                } else {
                    // 100 px padding inside the map padding set by updateMapPadding.
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                }
            }

        } else {
            // The floor applies only to the single-point case below; the multi-point path uses the
            // live camera zoom.
            if (mCameraZoom < 16) {
                mCameraZoom = 16f;
            }
            // Zero selected points reach this branch only if the list is empty, which the outer
            // check rules out, so size other than 1 means two or more.
            if (mSelectedMarkersForMapBound.size() != 1) {
                for (LatLng latLng : mSelectedMarkersForMapBound) {
                    boundsBuilder.include(latLng);
                }

                final LatLngBounds latLngBounds = boundsBuilder.build();
                LatLng center = latLngBounds.getCenter();
                if (areBoundsTooSmall(latLngBounds)) {
                    float zoom = mMap.getCameraPosition().zoom;
                    if (zoom < 16) {
                        zoom = 16f;
                    }
                    cu = CameraUpdateFactory.newLatLngZoom(center, zoom);
                } else {
                    cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
                }
            } else {
                final LatLng latLngBounds = mSelectedMarkersForMapBound.get(0);
                //Have to center on the point
                cu = CameraUpdateFactory.newLatLngZoom(latLngBounds,
                        mCameraZoom);
            }
        }
        // The animation ends in onCameraIdle, which resets isZooming.
        mMap.animateCamera(cu, 1000, null);
    }

    @Override
    public void bindMapBound(boolean shouldReset) {
        if (shouldReset) {
            mUserInteractionDisableMapBound = false;
        }
        bindMapBound();
    }

    private boolean areBoundsTooSmall(LatLngBounds bounds) {
        if (bounds == null) return false;
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, result);
        // Location.distanceBetween gives meters, so the limit is a 400 m diagonal from southwest
        // to northeast.
        return result[0] < 400;
    }

    @Override
    public Marker addCustomMarker(MarkerModel markerModel) {
        if (markerModel == null) {
            HyperLog.e(TAG, "addCustomMarker: MarkerModel couldn't be null");
            return null;
        }
        // Recorded before drawing, so a marker that can't be drawn yet (map not ready) is still
        // drawn at the next clearView.
        customMarkerModels.add(markerModel);
        return addOrUpdateMarker(markerModel);
    }

    @Override
    public void addBottomFragment(Fragment fragment) {

        // Each bottom fragment replaces the previous one in the container; state loss is allowed
        // so the swap works after onSaveInstanceState.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_bottom, 0);
        ft.replace(R.id.bottom_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Marker addOrUpdateMarker(MarkerModel model) {
        // Returns null until the map exists, so callers must handle a null Marker.
        if (!isMapAndActivityAlive()) {
            return null;
        }

        // The model decides whether this KeyPair is new (create) or existing (update in place).
        Marker marker = mHTMapModel.getMarker(model.getPair());

        // The icon is rebuilt from the model's view or resource each call, and its size is
        // recorded below.
        Bitmap bitmap = HTMapUtils.createViewForMarker(getActivity(), model.getView(),
                model.getResource());

        if (marker == null) {
            marker = createMarker(model, bitmap);
            marker.setTag(model.getPair());
            // New markers fade in over 500 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(marker, "alpha", 0.0f, 1.0f);
            animator.setDuration(500L);
            animator.start();
            // A rotation of -1000 leaves rotation untouched.
            if (model.getRotation() != -1000.0f) {
                marker.setRotation(model.getRotation());
            }
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker.setPosition(model.getLatLng());
            if (model.getRotation() != -1000.0f) {
                marker.setRotation(model.getRotation());
            }
            // This line and the same call after addMarker both apply the model's animate flag.
            mHTMapModel.getHTMarker(model.getPair()).setAnimate(model.isAnimate());
        }

        // Stores the marker under its KeyPair; the HTMarker lookups below depend on this entry.
        mHTMapModel.addMarker(model.getPair(), marker);
        mHTMapModel.getHTMarker(model.getPair()).setAnimate(model.isAnimate());

        GroundOverlay groundOverlay = mHTMapModel.getHTMarker(model.getPair()).getHeroMarkerPulse();

        // Animated markers get one ground-overlay ring started without repeat; onCameraIdle later
        // re-sizes it. Later updates only move the ring to the marker.
        if (model.isAnimate()) {
            if (groundOverlay == null) {
                groundOverlay = addPulseRing(model.getPair(), marker.getPosition());
                mHTMapModel.getHTMarker(model.getPair()).setHeroMarkerPulse(groundOverlay);

                if (model.isAnimate())
                    startPulse(false, model.getPair());

            } else {
                groundOverlay.setPosition(marker.getPosition());
            }

        } else {
            // Canceling runs the cancel listener, which hides the ring; the overlay and animator
            // references are then dropped.
            if (groundOverlay != null) {
                mHTMapModel.getHTMarker(model.getPair()).getValueAnimator().cancel();
            }
            mHTMapModel.getHTMarker(model.getPair()).setValueAnimator(null);
            mHTMapModel.getHTMarker(model.getPair()).setHeroMarkerPulse(null);
            groundOverlay = null;

        }

        // The icon size is used for info-window anchors and the overlap boxes in onCameraIdle.
        mHTMapModel.addDimension(model.getPair(), bitmap.getWidth(), bitmap.getHeight());

        mHTMapModel.getHTMarker(model.getPair()).setHeroMarkerPulse(groundOverlay);

        // Hero markers report their new target position so the host can animate or follow them.
        if (mMapFragmentCallback != null && model.getPair().getType() == MarkerModel.Type.HERO) {
            mMapFragmentCallback.onHeroMarkerWillMove(getContext(), model.getPair().getId(), marker,
                    model.getLatLng());
        }

        return marker;
    }

    @Override
    public void removeMarker(MarkerModel model) {
        if (model == null) {
            return;
        }
        // The Marker, its pulse animator and ring are removed before the model entry, since after
        // that nothing references them.
        Marker oldMarker = mHTMapModel.getMarker(model.getPair());
        if (oldMarker != null) {
            oldMarker.remove();
        }
        HTMarker oldHTMarker = mHTMapModel.getHTMarker(model.getPair());
        if (oldHTMarker != null) {
            // Listeners are removed before canceling so no fade runs on a ring that is removed
            // next.
            cancelPulse(oldHTMarker);
            if (oldHTMarker.getHeroMarkerPulse() != null) {
                oldHTMarker.getHeroMarkerPulse().remove();
            }
        }
        mHTMapModel.removeHTMarker(model.getPair());
    }

    public void removeCustomMarker(MarkerModel customMarkerModel) {
        if (customMarkerModel == null) {
            return;
        }
        // Removed from both the map and the custom list, so clearView will not bring it back.
        removeMarker(customMarkerModel);
        customMarkerModels.remove(customMarkerModel);
    }

    private Marker createMarker(MarkerModel markerModel, Bitmap bitmap) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        MarkerOptions markerOptions = new MarkerOptions().position(markerModel.getLatLng()).
                icon(descriptor).zIndex(markerModel.getZIndex());

        // Without a model anchor the map's default anchor, bottom-center, is used.
        if (markerModel.getAnchor() != null) {
            markerOptions.anchor(markerModel.getAnchor()[0], markerModel.getAnchor()[1]);
        }
        if (markerModel.getRotation() != -1000.0f) {
            markerOptions.rotation(markerModel.getRotation());
        }

        // Every non-info-window marker is forced to z-index 5, so the model's z-index takes effect
        // only for info-window types. Polylines sit at 4, below these markers.
        if (!isInfoWindow(markerModel.getType())) {
            markerOptions.zIndex(5.0f);
        }

        return mMap.addMarker(markerOptions);
    }

    @Override
    public void addRoutePolyline(List<LatLng> polyLinePoints, boolean withDestination) {
        //Add route polyline
        if (!isMapAndActivityAlive()) {
            return;
        }
        // The first call with points creates the line; later calls only change its points, so caps
        // and color stay as first set.
        if (mRoutePolyline == null) {
            if (polyLinePoints != null) {
                // The adapter gives a color resource id; 0 falls back to the library's route
                // color, then the id is resolved to an actual color.
                int routePolylineColor = mDraneTecMapAdapter.getRoutePolylineColor();
                if (routePolylineColor == 0) {
                    routePolylineColor = R.color.route;
                }
                routePolylineColor = ContextCompat.getColor(getContext(), routePolylineColor);

                // 3 dp turned into pixels: at density 2.0 the line is 6 px wide.
                int strokeWidth = (int) (3 * getResources().getDisplayMetrics().density);
                Bitmap sourceMarker = HTMapUtils.createBitmapFromDrawable(getActivity(),
                        R.drawable.source_marker);
                // The start cap draws the source marker at the first point.
                PolylineOptions polylineOptions = new PolylineOptions().addAll(polyLinePoints)
                        .zIndex(4.0f)
                        .startCap(new CustomCap(BitmapDescriptorFactory.fromBitmap(sourceMarker)))
                        .color(routePolylineColor).width(strokeWidth);

                if (withDestination) {
                    Bitmap destinationMarker = HTMapUtils.createBitmapFromDrawable(getActivity(),
                            (R.drawable.ic_destination_marker));
                    polylineOptions.endCap(new CustomCap(BitmapDescriptorFactory
                            .fromBitmap(destinationMarker)));
                }

                mRoutePolyline = mMap.addPolyline(polylineOptions);
                // The line grows from zero to its full width over 500 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mRoutePolyline, "width", 0.0f,
                        polylineOptions.getWidth());
                animator.setDuration(500L);
                animator.start();
            }
        } else {
            if (polyLinePoints != null) {
                mRoutePolyline.setVisible(true);
                mRoutePolyline.setPoints(polyLinePoints);
            } else {
                // Null points remove the line completely, so the next call builds it again with
                // fresh caps.
                mRoutePolyline.remove();
                mRoutePolyline = null;
            }
        }
    }

    @Override
    public void addExpectedRoutePolyline(List<LatLng> polyLinePoints) {
        if (!isMapAndActivityAlive()) {
            return;
        }
        // Drawn in the route color with the adapter's dash pattern and no caps.
        if (mExpectedRoutePolyline == null) {
            if (polyLinePoints != null) {

                int strokeWidth = (int) (3 * getResources().getDisplayMetrics().density);

                int routePolylineColor = mDraneTecMapAdapter.getRoutePolylineColor();
                if (routePolylineColor == 0) {
                    routePolylineColor = R.color.route;
                }
                PolylineOptions polylineOptions = new PolylineOptions().addAll(polyLinePoints).
                        zIndex(4).color(ContextCompat.getColor(getContext(), routePolylineColor))
                        .width(strokeWidth)
                        .pattern(mDraneTecMapAdapter.getRoutePolylinePattern());
                mExpectedRoutePolyline = mMap.addPolyline(polylineOptions);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mExpectedRoutePolyline, "width",
                        0.0f, polylineOptions.getWidth());
                animator.setDuration(500L);
                animator.start();
            }
        } else {
            if (polyLinePoints != null) {
                mExpectedRoutePolyline.setVisible(true);
                mExpectedRoutePolyline.setPoints(polyLinePoints);
            } else {
                // Unlike the route line, the expected route is emptied and hidden rather than
                // removed, so bindMapBound finds no points to fit.
                mExpectedRoutePolyline.setPoints(new ArrayList<LatLng>());
                mExpectedRoutePolyline.setVisible(false);
            }
        }
    }

    @Override
    public void setMapCallback(MapFragmentCallback mapCallback) {
        // Passed on to the current base view too; setUseCase does the same for views set later.
        mMapFragmentCallback = mapCallback;
        if(mBaseView!=null) {
            mBaseView.setMapCallback(mapCallback);
        }
    }

    @Override
    public void onViewCreated(int type) {
        // The base view reports its type once its view exists; this may overwrite the value set in
        // setUseCase.
        useCaseType = type;
        // Type 5 views are place selectors, which get the starting location once it is known.
        if (5 == type && firstLatLng != null
                ) {
            ((PlaceSelector) mBaseView).setCurrentLocationLatLng(firstLatLng);
        }

        if (mMapFragmentCallback != null)
            mMapFragmentCallback.onBottomBaseViewCreated(type);

        // The bottom panel now has a height, so the map padding can be measured.
        updateMapPadding();
    }

    @Override
    public void onViewDestroyed(int type) {
    }

    @Override
    public void setMapBoundsLatLng(List<LatLng> latLngList) {
        if (!isMapAndActivityAlive()) {
            return;
        }
        // The list replaces any earlier selection and stays until the bound button clears it.
        mSelectedMarkersForMapBound.clear();
        mSelectedMarkersForMapBound.addAll(latLngList);
        bindMapBound();
    }

    @Override
    public void onErrorButtonClicked() {
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onErrorActionButtonClicked();
        }
    }

    public void hideResetBoundButton() {
        hideResetBoundButton(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBaseView != null) {
            mBaseView.detachView();
        }
    }

    @Override
    public void onChooseOnMapClicked() {
    }

    @Override
    public void OnBackButtonClicked() {
        // Same handling as the back ripple: the host callback first, then the activity.
        if ((mMapFragmentCallback == null || !mMapFragmentCallback.onBackButtonPressed()) &&
                getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClicked(Place place) {
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onExpectedPlaceSelected(place);
        }
    }

    @Override
    public void onMyLocationClicked(Place place) {
        if (mMapFragmentCallback != null) {
            // A null place means the device location: a new Place is filled from the my-location
            // layer when available; otherwise it is sent with no location.
            if (place == null) {
                place = new Place();
                if (mMap != null && mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
                    place.setLocation(new GeoJSONLocation(mMap.getMyLocation()));
                }
            }
            mMapFragmentCallback.onExpectedPlaceSelected(place);
        }
    }

    @Override
    public void onPlaceSelectorViewShown() {
        if (!isMapAndActivityAlive()) {
            return;
        }

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onPlaceSelectorViewShown();
        }
    }

    @Override
    public void onPlaceSelectorViewClosed() {
        if (!isMapAndActivityAlive()) {
            return;
        }

        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onPlaceSelectorViewClosed();
        }
    }

    /**
     * Returns false for 0, a missing resource or no map; a file that fails to parse is logged but
     * still returns true.
     */
    public boolean setMapStyle(@NonNull int style) {
        if (isMapAndActivityAlive()) {
            try {
                if (style == 0) {
                    return false;
                }
                boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        getContext(), style));

                if (!success) {
                    Log.e(TAG, "Style parsing failed.");
                }
                return true;
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Can't find style. Error: ", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public BaseView setUseCaseType(final int useCaseType) {
        BaseView baseView = null;
        // Maps each type to its base view; unknown types return null, but the type is still
        // recorded.
        switch (useCaseType) {
            case 0:
                baseView = OrderTrackingView.getInstance();
                break;
            case 1:
                baseView = TransportTrackingView.getInstance();
                break;
            case 2:
                baseView = LocationSharingView.getInstance();
                hideGridBackground();
                break;
            case 3:
                baseView = Placeline.newInstance();
                hideGridBackground();
                break;
            case 4:
                baseView = PlacelineActivitySummaryView.newInstance();
                hideGridBackground();
                break;
            case 5:
                baseView = PlaceSelector.newInstance(firstLatLng);
                hideGridBackground();
                break;
            default:
                baseView = null;
                break;
        }
        this.useCaseType = useCaseType;

        // Type is set before setUseCase because that method compares it with the current view's
        // type.
        if (baseView == null) return null;

        baseView.setType(useCaseType);

        setUseCase(baseView);
        return baseView;
    }

    public void setUseCase(BaseView baseView) {
        // A different type detaches the old view and clears the map before the new one comes in.
        if (mBaseView != null && baseView.getType() != mBaseView.getType()) {
            mBaseView.detachView();
            clearView();
        }

        // The place selector has its own back control and no bounds fitting, so both buttons are
        // hidden.
        if (baseView instanceof PlaceSelector) {
            hideBackButton();
            hideResetBoundButton(true);
        }

        addBottomFragment(baseView);

        useCaseType = baseView.getType();

        mBaseView = baseView;
        // The map is cleared even for the same type, so the new view starts empty except for
        // custom markers.
        clearView();

        // Adapter and callback are handed on here because they may have been set before this view
        // existed.
        if (mDraneTecMapAdapter != null) {
            mBaseView.setMapAdapter(mDraneTecMapAdapter);
        }

        if (mMapFragmentCallback != null) {
            mBaseView.setMapCallback(mMapFragmentCallback);
        }

        hideGridBackground();
        hideResetBoundButton();
    }

    public int getUseCaseType() {
        return useCaseType;
    }


    @Override
    public void clearMap() {
        if (!isMapAndActivityAlive()) {
            return;
        }
        // Pulses are stopped before the model forgets them, so no animator keeps touching removed
        // overlays.
        if (mHTMapModel != null) {
            for (HTMarker htMarker : mHTMapModel.getHtMarkerHashMap().values()) {
                cancelPulse(htMarker);
            }
            mHTMapModel.clearAllHTMarker();
        }
        if (mExpectedRoutePolyline != null) {
            mExpectedRoutePolyline.remove();
            mExpectedRoutePolyline = null;
        }
        if (mRoutePolyline != null) {
            mRoutePolyline.remove();
            mRoutePolyline = null;
        }
        // Removes all remaining overlays, including pulse rings, after the references are dropped
        // so later adds recreate lines.
        mMap.clear();
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onMapCleared(getContext(), mMap);
        }
    }

    @Override
    public void clearView() {
        if (!isMapAndActivityAlive()) {
            return;
        }
        clearMap();
        updateMapPadding();
        // Custom markers are drawn again after the clear; all other content is left for the base
        // view to redraw.
        if (!customMarkerModels.isEmpty())
            for (MarkerModel model : customMarkerModels) {
                addOrUpdateMarker(model);
            }

    }

    public void clearCustomMarkers() {
        // Removal goes through the iterator so the list can shrink during the loop.
        Iterator<MarkerModel> iterator = customMarkerModels.iterator();
        while (iterator.hasNext()) {
            removeMarker(iterator.next());
            iterator.remove();
        }
        customMarkerModels.clear();
    }

    @Override
    public void moveCamera(LatLng latLng) {
        if (!isMapAndActivityAlive()) {
            return;
        }
        hideGridBackground();
        if (mMap != null && latLng != null) {
            // A fixed zoom of 14, independent of mCameraZoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
        }
    }

    /**
     * Fades the button out over 500 ms; true leaves it GONE, false INVISIBLE. Does nothing if it
     * is not visible.
     */
    private void hideResetBoundButton(final boolean updateButton) {

        if (mBoundButton.getVisibility() == View.VISIBLE) {
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mBoundButton, "alpha", 1f, 0f);
            fadeAnim.setDuration(500);
            fadeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (updateButton) {
                        mBoundButton.setVisibility(View.GONE);
                    } else {
                        mBoundButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
            fadeAnim.start();
        }

    }

    public void showResetBoundButton() {
        // Shown again only if the adapter allows the reset button.
        if (mBoundButton.getVisibility() == View.INVISIBLE || mBoundButton.getVisibility() == View.GONE) {

            if (mDraneTecMapAdapter != null && mDraneTecMapAdapter.showResetBoundButton()) {
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mBoundButton, "alpha", 0f, 1f);
                fadeAnim.setDuration(500);
                fadeAnim.start();
                mBoundButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMapPadding() {
        if(isMapAndActivityAlive()) {
            // Bottom padding covers the measured bottom panel and bound button plus a fixed
            // margin, e.g. 300 + 56 + 16 = 372 px, so fits and the camera center avoid them.
            int mapVerticalPadding = mBottomContainer.getMeasuredHeight() + mBoundButton.getMeasuredHeight();

            int topPadding = getResources().getDimensionPixelSize(R.dimen.map_top_padding);
            int leftPadding = getResources().getDimensionPixelSize(R.dimen.map_side_padding);
            int rightPadding = getResources().getDimensionPixelSize(R.dimen.map_side_padding);
            int bottomPadding = mapVerticalPadding + getResources().getDimensionPixelSize(R.dimen.map_bottom_padding);

            mMap.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    /**
     * Fades the placeholder background behind the map and then removes it from layout.
     */
    public void hideGridBackground() {
        if (mBackground != null && mBackground.getVisibility() == View.VISIBLE) {
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mBackground, "alpha", 1f, 0f);
            fadeAnim.setDuration(500);
            fadeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBackground.setVisibility(View.GONE);
                }
            });
            fadeAnim.start();
        }
    }

    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        // Forwarded to the base view and applied to the buttons at once; needs the view created,
        // since updateUI uses mBoundButton.
        mDraneTecMapAdapter = draneTecMapAdapter;
        if (mBaseView != null)
            mBaseView.setMapAdapter(mDraneTecMapAdapter);
        updateUI();

    }

    private void updateUI() {
        if (mDraneTecMapAdapter == null)
            return;
        mBoundButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                mDraneTecMapAdapter.getBoundButtonTintColor())));
        // Visibility changes use the expand/collapse animation rather than a plain visibility
        // switch.
        toggleVisibility(mBoundButton, mDraneTecMapAdapter.showResetBoundButton());
        toggleVisibility(mBackButton, mDraneTecMapAdapter.showBackButton());
    }

    private void toggleVisibility(View view, boolean show) {
        if (show) {
            AnimationUtils.expand(view);
        } else {
            AnimationUtils.collapse(view);
        }
    }

    @Override
    public void hideBackButton() {
        toggleVisibility(mBackButton, false);
    }

    @Override
    public void showBackButton() {
        toggleVisibility(mBackButton, true);
    }

    private GroundOverlay addPulseRing(KeyPair pair, LatLng center) {

        // Draws a 500 × 500 px filled circle in the adapter's pulse color as the ring image.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(500, 500);
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), mDraneTecMapAdapter.getPulseColor()));

        Bitmap bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable
                        .getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);
        // The overlay starts 200 m wide at the marker; the pulse animator then changes its width
        // and transparency.
        return mMap.addGroundOverlay(new GroundOverlayOptions().position(center, 200)
                .image(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    public void showErrorBottomSheet(String title, String errorMessage) {
        // Each call creates a new dialog and shows it through the child manager with the tag
        // "error".
        bottomSheetDialog = BottomSheetErrorDialog.newInstance(title, errorMessage);
        bottomSheetDialog.show(getChildFragmentManager(), "error");
    }
}
