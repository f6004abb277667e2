/*
 * A fragment that shows a place-search panel (a text field, a clear button, a progress bar and a
 * suggestion list) and adds it to the bottom view of its base class. Typed text flows from the
 * TextWatcher to onTextChanged and then to getResults. getResults waits 800 ms on a Handler before
 * calling PlaceResultHelper.find, and the results reach the adapter through setSuggestions.
 * Picking a row notifies the parent fragment, stores the place in UserPreferences, and closeSearch
 * removes this fragment. A reverse-geocoding service reports back through onResultReceiver.
 * mIsSearchOpen decides whether text changes, search results and back presses are acted on.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.AddressResultReceiver;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.service.FetchAddressIntentService;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class PlaceSelector extends BaseView implements AddressResultReceiver.ResultReceiver {


    /**
     * Parcelable form of the query text and the open flag. The flag is written as 1 or 0 and read
     * back as true only for 1. Fields must be read in the same order they are written.
     */
    private static class SavedState extends View.BaseSavedState {
        String query;
        boolean isSearchOpen;

        private SavedState(Parcel in) {
            super(in);
            query = in.readString();
            isSearchOpen = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(query);
            dest.writeInt(isSearchOpen ? 1 : 0);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild a SavedState from a Parcel, and to
         * create typed arrays of it.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private static final String TAG = "SearchView";

    /**
     * Values for setPlaceSelectorState. With SOURCE retention the annotation is dropped at compile
     * time and only the int constants remain.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int COLLAPSED = 0;
        int EXPANDED = 1;
    }

    /**
     * Callbacks to the parent fragment, taken in onAttach. Every call site checks for null, so
     * this listener may be missing.
     */
    public interface ButtonListener {
        void onChooseOnMapClicked();

        void onItemClicked(Place place);

        void onMyLocationClicked(Place place);

        void OnBackButtonClicked();
    }

    public interface PlaceSelectorViewListener {
        public void onPlaceSelectorViewShown();

        public void onPlaceSelectorViewClosed();
    }

    /**
     * onQueryTextChange is called from onTextChanged. If onQueryTextSubmit returns true,
     * onSubmitQuery keeps the text and the suggestions; if it returns false, both are cleared.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public TextView mTitle;
    public ProgressBar mProgressBar;
    public RelativeLayout mSearchTopBar;
    public RecyclerView mRecyclerView;
    public FrameLayout mSearchLayout;
    public ButtonListener mButtonListener;
    public EditText mSearchSrcEditTextView;
    public ImageView mEmptyBtn;
    public ImageView backArrow;
    /**
     * True only while clearFocus runs, so requestFocus cannot take focus back in the middle of
     * clearing it.
     */
    private boolean mClearingFocus;
    /**
     * Fallback location from the "latlng" argument or from setCurrentLocationLatLng. It is used
     * when UserPreferences holds no usable current location.
     */
    LatLng currentLatLng;
    /**
     * Set when the user picks choose-on-map. From then on, onResultReceiver ignores geocoded
     * current-location places.
     */
    boolean isChooseOnMapSelected;
    public CharSequence mUserQuery;
    /**
     * The last text that onTextChanged processed. An equal, non-empty text does not start a new
     * search or notify the listener.
     */
    public CharSequence mOldQueryText;
    private PlaceSelectorAdapter adapter;
    public OnQueryTextListener mOnQueryChangeListener;
    public PlaceSelector.SavedState mSavedState;
    UserPreferences userPreferences;
    /**
     * Starts EXPANDED and may be replaced by the "state" value in the saved bundle in
     * onCreateView.
     */
    int mPlaceSelectorState = PlaceSelector.State.EXPANDED;
    /**
     * -1 means no height was given. The first COLLAPSED call then caches half the display height,
     * e.g. 1920 px becomes 960.
     */
    int height = -1;

    public PlaceSelectorViewListener mPlaceSelectorViewListener;

    public PlaceSelector() {
    }


    /**
     * Builds the fragment arguments. The location is stored as a double array [latitude,
     * longitude]. When latLng is null the key is left out, so onCreate leaves currentLatLng null.
     */
    public static PlaceSelector newInstance(LatLng latLng) {
        PlaceSelector placeSelector = new PlaceSelector();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 5);
        if (latLng != null) {
            double[] locationArray = new double[2];
            locationArray[0] = latLng.latitude;
            locationArray[1] = latLng.longitude;
            bundle.putDoubleArray("latlng", locationArray);
        }
        placeSelector.setArguments(bundle);
        return placeSelector;
    }


    /**
     * Set true by both showSearch methods and false by closeSearch.
     */
    private boolean mIsSearchOpen = false;

    @Override
    public void moveCamera(LatLng currentLocation) {

    }

    @Override
    public void clearView() {

    }

    /**
     * Both listeners are cast from the parent only when it is a MapFragmentView. A parent that
     * lacks either interface throws ClassCastException here. With any other parent, only an error
     * is logged and the listeners stay null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof MapFragmentView) {
            mButtonListener = (ButtonListener) getParentFragment();
            mPlaceSelectorViewListener = (PlaceSelectorViewListener) getParentFragment();
        } else {
            Log.e(TAG, "onAttachFragment: parent fragment must implement onviewcreated");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mArgs = getArguments();

        // The argument location is kept as the fallback location. It is reverse-geocoded here
        // only while search is open.
        if (mArgs != null && mArgs.containsKey("latlng")) {
            double[] locationArray = mArgs.getDoubleArray("latlng");
            if (locationArray != null) {
                LatLng latlng = new LatLng(locationArray[0], locationArray[1]);
                currentLatLng = latlng;
                if (isSearchOpen()) {
                    reverseGeoCodeToAddress(latlng);
                }
            }
        }

        // A missing or absent "height" argument leaves -1, so COLLAPSED falls back to half the
        // screen height.
        if (mArgs != null && mArgs.containsKey("height")) {
            height = mArgs.getInt("height", -1);
        }
    }

    /**
     * initiateView must run before showSearch, because showSearch uses the views and the adapter
     * that initiateView sets up. The inflated layout is not returned directly: it is added to the
     * base class's bottom view inside initiateView, and the base view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSearchLayout = (FrameLayout) mInflater.inflate(R.layout.place_selector_view, null);
        initiateView();
        showSearch();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("state")) {
                mPlaceSelectorState = savedInstanceState.getInt("state");
            }
        }
        setPlaceSelectorState(mPlaceSelectorState);
        return view;
    }

    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    private void initSearchView() {

        // Any editor action reruns the query with the current text. Progress is shown only when
        // that text starts a new search.
        mSearchSrcEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The threshold of more than one character matches the one getResults uses. The
                // progress bar appears only when the text differs from the last processed query.
                if (mSearchSrcEditTextView.length() > 1
                        && !HTTextUtils.equals(mSearchSrcEditTextView.getText(), mOldQueryText)) {
                    showProgress();
                }
                onTextChanged((mSearchSrcEditTextView.getText()));
                return true;
            }
        });

        mSearchSrcEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setDestinationText puts a tag on the field while it sets text, so that
                // programmatic text does not start a search. An empty text always passes, so
                // clearing the field still shows history.
                if (mSearchSrcEditTextView.getTag() == null || HTTextUtils.isEmpty(s)) {
                    mUserQuery = s;
                    if (isSearchOpen()) {
                        PlaceSelector.this.onTextChanged(s);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchSrcEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mSearchSrcEditTextView.length() == 0) {
                    mSearchSrcEditTextView.selectAll();
                }
            }
        });
    }

    /**
     * Finds the child views, wires the click, key and text listeners, and builds the suggestion
     * list. It then starts reverse geocoding and attaches the layout to the bottom view.
     * userPreferences is assigned here, before any row click can use it.
     */
    private void initiateView() {
        mTitle = (TextView) mSearchLayout.findViewById(R.id.title);
        mProgressBar = (ProgressBar) mSearchLayout.findViewById(R.id.progress_bar);
        mSearchTopBar = (RelativeLayout) mSearchLayout.findViewById(R.id.search_top_bar);
        mRecyclerView = (RecyclerView) mSearchLayout.findViewById(R.id.suggestion_recycler_view);
        mSearchSrcEditTextView = (EditText) mSearchLayout.findViewById(R.id.search_edit_text);
        mEmptyBtn = (ImageView) mSearchLayout.findViewById(R.id.empty_button);
        backArrow = (ImageView) mSearchLayout.findViewById(R.id.back_arrow);


        mSearchSrcEditTextView.setOnClickListener(mOnClickListener);
        mEmptyBtn.setOnClickListener(mOnClickListener);

        initSearchView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.stopNestedScroll();
        // Each row is separated by a SimpleDividerItemDecoration.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        adapter = new PlaceSelectorAdapter(mContext);
        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager llManager = new LinearLayoutManager(getContext());
        llManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter.setItemClickListener(new PlaceSelectorAdapter.ItemClickListener() {
            @Override
            public void onChooseOnMapClicked() {
                if (mButtonListener != null) {
                    mButtonListener.onChooseOnMapClicked();
                }
                // Set after the parent is notified, so later geocoder results no longer overwrite
                // the adapter's current-location row.
                isChooseOnMapSelected = true;
            }

            // The chosen place's text is shown only when a query listener is registered. The place
            // is saved as recent before closeSearch clears the field and removes this fragment.
            @Override
            public void onMyLocationClicked(Place place) {
                if (mOnQueryChangeListener != null) {
                    mEmptyBtn.setVisibility(View.VISIBLE);
                    mSearchSrcEditTextView.setText(place.getPlaceDisplayString());
                    mSearchSrcEditTextView.setTag(null);
                }
                if (mButtonListener != null) {
                    mButtonListener.onMyLocationClicked(place);
                }
                userPreferences.setRecentPlace(place);
                closeSearch();
            }

            @Override
            public void onItemClicked(Place place) {
                if (mOnQueryChangeListener != null) {
                    mEmptyBtn.setVisibility(View.VISIBLE);
                    mSearchSrcEditTextView.setText(place.getPlaceDisplayString());
                    mSearchSrcEditTextView.setTag(null);
                }
                if (mButtonListener != null) {
                    mButtonListener.onItemClicked(place);
                }
                userPreferences.setRecentPlace(place);
                closeSearch();
            }
        });

        setSearchTopBarListener();

        mSearchSrcEditTextView.setFocusableInTouchMode(true);
        mSearchSrcEditTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps the matching key-up from acting a second time.
                // The key is consumed only while search is open; otherwise it returns false so the
                // back press continues to other handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isSearchOpen()) {
                        if (mButtonListener != null) {
                            mButtonListener.OnBackButtonClicked();
                        }
                        closeSearch();
                        adapter.notifyDataSetChanged();
                        return true;
                    } else {
                        return false;
                    }


                }
                return false;
            }
        });


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
                if (mButtonListener != null) {
                    mButtonListener.OnBackButtonClicked();
                }
            }
        });


        userPreferences = DraneTec.getConsumerClient().getUserPreferences();
        // Prefers the saved current location when it is present and not marked null. Otherwise it
        // uses currentLatLng, and if that is null reverseGeoCodeToAddress returns without doing
        // anything.
        reverseGeoCodeToAddress(userPreferences.getCurrentLocation() != null
                && !userPreferences.getCurrentLocation().isLocationNull() ? userPreferences.getCurrentLocation().getLatLng() : currentLatLng);

        addBottomView(mSearchLayout);
    }

    /**
     * Each call cancels the pending search, so only the last text typed within 800 ms is searched.
     * For example, typing "ca" then "caf" quickly searches only "caf". An empty query shows
     * history right away without waiting.
     */
    private void getResults(final String newQuery) {
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        if (HTTextUtils.isEmpty(newQuery)) {
            setSuggestions(PlaceResultHelper.getHistory(5));
            return;
        }
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // A one-character query still schedules a run, but that run does nothing.
                // isSearchOpen is checked again here because closeSearch may have run during the
                // delay.
                if (newQuery.length() > 1) {
                    if (isSearchOpen()) {
                        showProgress();
                        DraneTecLocation currentLocation = DraneTec.getSavedCurrentLocation();
                        LatLng latLng = null;
                        // The search is biased by the saved current location when one is usable;
                        // otherwise latLng is null.
                        if (currentLocation != null && !currentLocation.isLocationNull()) {
                            latLng = currentLocation.getLatLng();
                        }
                        PlaceResultHelper.find(getContext(), newQuery, new DraneTecCallback() {
                            @Override
                            public void onSuccess(@NonNull SuccessResponse response) {
                                // Results that arrive after the search closed are dropped.
                                // Progress is hidden only when the results are applied.
                                if (isSearchOpen()) {
                                    setSuggestions((List<PlaceResult>) response.getResponseObject());
                                    hideProgress();
                                }
                            }

                            @Override
                            public void onError(@NonNull ErrorResponse errorResponse) {
                                // Progress is hidden even when search has closed. The toast
                                // appears only while the fragment still has a context.
                                hideProgress();
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, latLng);
                    }
                }
            }
        };
        searchHandler.postDelayed(searchRunnable, 800);
    }

    /**
     * Handle click events
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mEmptyBtn) {
                mSearchSrcEditTextView.setText("");
                adapter.setQuery("");
                adapter.swapData(null);
                showSuggestions();
            }
        }
    };

    private Runnable searchRunnable;
    /**
     * Handler() binds to the Looper of the thread that constructs this fragment, so the delayed
     * searches run on that thread.
     */
    private Handler searchHandler = new Handler();

    /* update text */

    private void onTextChanged(CharSequence newText) {
        mUserQuery = mSearchSrcEditTextView.getText();

        if (!HTTextUtils.isEmpty(mUserQuery)) {
            mEmptyBtn.setVisibility(View.VISIBLE);
        } else {
            mEmptyBtn.setVisibility(View.GONE);
        }
        if (!HTTextUtils.equals(newText, mOldQueryText) || HTTextUtils.isEmpty(newText)) {
            if (mOnQueryChangeListener != null) {
                mOnQueryChangeListener.onQueryTextChange(newText.toString());
            }
            getResults(newText.toString());
        }
        mOldQueryText = newText.toString();
    }

    /* submit query */

    private void onSubmitQuery() {
        CharSequence query = mSearchSrcEditTextView.getText();
        if (query != null && HTTextUtils.getTrimmedLength(query) > 0) {
            if (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(query.toString())) {
                dismissSuggestions();
                mSearchSrcEditTextView.setText(null);
            }
        }
    }

    /**
     * Geocoding runs only while search is open. Otherwise the value is just kept as the fallback
     * for the next initiateView.
     */
    public void setCurrentLocationLatLng(LatLng latLng) {
        currentLatLng = latLng;
        if (isSearchOpen()) {
            reverseGeoCodeToAddress(currentLatLng);
        }
    }

    /**
     * Starts FetchAddressIntentService with a receiver that calls onResultReceiver through a
     * Handler on the calling thread. While the service's looking flag is set, it is stopped first
     * and then started again with this location.
     */
    private void reverseGeoCodeToAddress(LatLng currentLocation) {
        if (currentLocation == null) {
            return;
        }
        Intent intent = new Intent(getContext(), FetchAddressIntentService.class);
        AddressResultReceiver mResultReceiver = new AddressResultReceiver(new Handler(), this);
        intent.putExtra("com.dranetec.lib.RECEIVER", mResultReceiver);
        intent.putExtra("com.dranetec.lib.LOCATION_DATA_EXTRA", currentLocation);
        if (FetchAddressIntentService.looking) {
            mContext.stopService(intent);
        }
        mContext.startService(intent);
    }

    /**
     * Ignored after choose-on-map is picked, or before initiateView has created the adapter.
     */
    @Override
    public void onResultReceiver(Place resultData) {
        if (!isChooseOnMapSelected && adapter != null) {
            adapter.setCurrentLocationPlace(resultData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Grows the panel from 1 px to the recycler's measured height, then switches to MATCH_PARENT
     * on the last frame. The duration is that height divided by density, in ms; for example, 600
     * px at density 3 gives 200 ms. The shown listener fires at the start, and the keyboard
     * appears when the animation ends.
     */
    private void setVisibleWithAnimation() {

        mSearchLayout.setVisibility(View.VISIBLE);

        mSearchLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = mRecyclerView.getMeasuredHeight();

        mSearchLayout.getLayoutParams().height = 1;
        mSearchLayout.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mSearchLayout.getLayoutParams().height = interpolatedTime == 1
                        ?  ViewGroup.LayoutParams.MATCH_PARENT
                        : (int) (targetHeight * interpolatedTime);
                mSearchLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expand speed of 1dp/ms
        a.setDuration((int) (targetHeight / mSearchLayout.getContext().getResources().getDisplayMetrics().density));
        mSearchLayout.startAnimation(a);

        if(mPlaceSelectorViewListener != null) {
            mPlaceSelectorViewListener.onPlaceSelectorViewShown();
        }

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showKeyboard(mSearchSrcEditTextView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * The flag is set around hideKeyboard and clearFocus so that requestFocus refuses to take
     * focus during those steps.
     */
    public void clearFocus() {
        mClearingFocus = true;
        hideKeyboard(getView());
        mSearchSrcEditTextView.clearFocus();
        mClearingFocus = false;
    }

    /**
     * Passes focus to the edit text only when the root view is focusable.
     */
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (mClearingFocus) return false;
        if (getView().isFocusable()) {
            if (mSearchSrcEditTextView.requestFocus(direction, previouslyFocusedRect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field is cleared while mIsSearchOpen is still true, so the TextWatcher runs
     * onTextChanged with empty text. The clear button is hidden after hideProgress has made it
     * visible. mIsSearchOpen must be false before dismissSuggestions, or the closed callback is
     * skipped. commitAllowingStateLoss lets the removal proceed even after state has been saved.
     */
    void closeSearch() {
        clearFocus();
        hideProgress();
        hideKeyboard(mSearchLayout);
        mSearchSrcEditTextView.setText("");
        mEmptyBtn.setVisibility(View.GONE);
        mIsSearchOpen = false;
        dismissSuggestions();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * The adapter keeps the last query text, but its rows are cleared and the panel is hidden. The
     * closed callback fires only when search is already marked closed, so a call from
     * onSubmitQuery while open does not fire it.
     */
    public void dismissSuggestions() {
        if (!HTTextUtils.isEmpty(mUserQuery)) {
            adapter.setQuery(mUserQuery.toString());
        }
        adapter.swapData(null);
        adapter.notifyDataSetChanged();
        mSearchLayout.setVisibility(View.GONE);
        if(!isSearchOpen() && mPlaceSelectorViewListener != null){
            mPlaceSelectorViewListener.onPlaceSelectorViewClosed();
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested first because showSoftInput targets a view that has focus.
     */
    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void setCloseIcon(Drawable drawable) {
        mEmptyBtn.setImageDrawable(drawable);
    }

    /**
     * Before the view is attached this only logs, so the hint is not applied at all.
     */
    public void setEditTextHint(String text) {

        if (isViewAttached()) {
            mSearchSrcEditTextView.setHint(text);
        } else {
            Log.e(TAG, "setEditTextHint: Wait for view to be attached");
        }
    }

    /**
     * setText fires the TextWatcher, which may start a search. The cursor is moved to the end, and
     * the query is submitted only when it is non-empty.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcEditTextView.setText(query);
        mSearchSrcEditTextView.setSingleLine(true);
        if (query != null) {
            mSearchSrcEditTextView.setSelection(mSearchSrcEditTextView.length());
            mUserQuery = query;
        }
        if (submit && !HTTextUtils.isEmpty(query)) {
            onSubmitQuery();
        }
    }


    /**
     * The tag makes the TextWatcher skip non-empty programmatic text. It is cleared right after,
     * so later typing starts searches again.
     */
    public void setDestinationText(String text) {
        mSearchSrcEditTextView.setTag("from program");
        mSearchSrcEditTextView.setSingleLine(true);
        mSearchSrcEditTextView.setText(text);
        mSearchSrcEditTextView.setTag(null);
    }

    public void setTitle(String text) {
        mTitle.setText(text);
    }

    public void setTextColor(int color) {
        mSearchSrcEditTextView.setTextColor(color);
    }

    public void hideTitle() {
        AnimationUtils.collapse(mTitle);
    }

    public void showTitle() {
        AnimationUtils.expand(mTitle);
    }

    /**
     * COLLAPSED uses the "height" argument, or half the display height computed once and cached in
     * height. Any exception while sizing is logged, and the state is still recorded. Every other
     * value gives MATCH_PARENT.
     */
    public void setPlaceSelectorState(int state) {
        if (state == PlaceSelector.State.COLLAPSED) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            try {
                if (height == -1) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                    height = displayMetrics.heightPixels / 2;
                }
                mBottomView.getLayoutParams().height = height;
                mBottomView.requestLayout();
            } catch (Exception exception) {
                HyperLog.e("SearchView", "onCreateView: ", exception);
            }

        } else {
            mBottomView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            mBottomView.requestLayout();
        }
        mPlaceSelectorState = state;
    }

    public int getPlaceSelectorState() {
        return mPlaceSelectorState;
    }


    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    /**
     * The top bar calls the no-argument showSearch, which runs even when search is already open.
     */
    private View.OnClickListener mSearchTopBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSearch();
        }
    };

    /**
     * Opens the search when the top bar is clicked
     */
    public void setSearchTopBarListener() {
        mSearchTopBar.setOnClickListener(mSearchTopBarListener);
    }

    /**
     * Does nothing when search is already open. The animated path shows the keyboard when the
     * animation ends; the other path shows it right away.
     */
    public void showSearch(boolean animate) {
        if (isSearchOpen()) {
            return;
        }
        mSearchSrcEditTextView.requestFocus();

        if (animate) {
            setVisibleWithAnimation();
        } else {
            showKeyboard(mSearchSrcEditTextView);
            mSearchLayout.setVisibility(View.VISIBLE);
            if(mPlaceSelectorViewListener != null) {
                mPlaceSelectorViewListener.onPlaceSelectorViewShown();
            }
        }
        mIsSearchOpen = true;
    }

    /**
     * Shows the panel at full height with no animation or open check. Existing text is selected so
     * that typing replaces it.
     */
    public void showSearch() {
        mSearchLayout.setVisibility(View.VISIBLE);
        mSearchLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mSearchLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mSearchLayout.requestLayout();
        showSuggestions();
        mIsSearchOpen = true;
        if (mSearchSrcEditTextView.length() > 0) {
            mSearchSrcEditTextView.selectAll();
            mEmptyBtn.setVisibility(View.VISIBLE);
        }
        if(mPlaceSelectorViewListener != null) {
            mPlaceSelectorViewListener.onPlaceSelectorViewShown();
        }
    }

    /**
     * History is loaded only when the adapter reports exactly two items.
     */
    public void showSuggestions() {
        if (adapter != null && adapter.getItemCount() == 2) {
            setSuggestions(PlaceResultHelper.getHistory(5));
        }
    }

    public void setSuggestions(List<PlaceResult> placeList) {
        // A null list leaves the current rows unchanged. An empty one clears the previous
        // suggestions.
        if (placeList != null) {
            if (!HTTextUtils.isEmpty(mUserQuery)) {
                adapter.setQuery(mUserQuery.toString());
            }
            adapter.swapData(placeList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The progress bar and the clear button take turns: showing one hides the other, and the one
     * shown fades in from alpha 0.
     */
    public void showProgress() {
        mEmptyBtn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mProgressBar, "alpha", 0.0f, 1.0f).start();
    }

    /**
     * Shows the clear button even when the field is empty. closeSearch hides it again right after
     * calling this.
     */
    public void hideProgress() {
        mEmptyBtn.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(mEmptyBtn, "alpha", 0.0f, 1.0f).start();
    }
}
