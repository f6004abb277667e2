/*
 * Runs a multi-step check-in or check-out form for a claimed service inside a full-screen dialog,
 * either as a vehicle trip sheet or as a registration form. show() writes the public static fields
 * and picks the mode from the status text. onCreateView and onActivityCreated then read those
 * statics to build the step titles, the step tabs and the ordered list of step fragments shown in
 * a non-swipeable pager. In check-out mode the pager gets its adapter only after loadCheckOutData
 * has stored the server record in resultJson. Dismissing or pressing back calls resetState, which
 * clears the statics and calls each step fragment class's clear or reset method before the next
 * run.
 */
package live.com.droiddxb.imcdriver;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import live.com.droiddxb.imcdriver.driver.checkin.CheckItemsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.ClaimDetailsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.DocumentItemsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.DriverInfoFragment;
import live.com.droiddxb.imcdriver.driver.checkin.TripCheckFragment;
import live.com.droiddxb.imcdriver.driver.checkin.VehicleRegistrationDialog;
import live.com.droiddxb.imcdriver.util.KeyboardHider;
import live.com.droiddxb.imcdriver.util.NonSwipableViewPager;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONObject;

public class TripSheetDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static form state outlives any single dialog: show() sets it before the dialog's views are
     * built, and resetState() puts it back to these defaults.
     */
    public static int serviceId = 0;
    public static int tripMode = 0;
    public static int registrationMode = 0;
    public static boolean isCheckIn = false;
    public static boolean isRegistration = false;
    public static String state;
    /**
     * In this class resultJson is filled only by loadCheckOutData in check-out mode. formState is
     * created in onActivityCreated if null and holds the current state under the key "state".
     */
    public static JSONObject resultJson = null;
    public static JSONObject formState = null;

    /**
     * One shared dialog: getInstance creates it once and show() reuses it.
     */
    private static TripSheetDialog instance;
    private View rootView;
    private NonSwipableViewPager pager;
    private List<String> stepTitles = null;
    private List<Fragment> fragments = null;

    private AppCompatTextView stepOneTv;
    private AppCompatTextView stepTwoTv;
    private AppCompatTextView stepThreeTv;
    private AppCompatTextView stepFourTv;

    public TripSheetCallback callback;

    interface TripSheetCallback {
        void onCompleted();
    }

    public static TripSheetDialog getInstance() {
        if (instance == null) {
            instance = new TripSheetDialog();
        }
        return instance;
    }

    /**
     * Stores the arguments in the statics, then tests status case-insensitively as a substring
     * against the compareStrings array (trip sheet) and the RegistrationCompare array
     * (registration). The trip-sheet test runs first, so a status containing entries from both
     * arrays opens the trip sheet, and a status matching neither shows nothing. The statics are
     * written before the isAdded check, so calling this while the dialog is showing changes its
     * state without showing it again.
     */
    public static void show(int service, int mode, int regMode, boolean checkIn, FragmentManager fragmentManager, String status, Context context, String state, TripSheetCallback callback) {
        instance = getInstance();
        serviceId = service;
        tripMode = mode;
        registrationMode = regMode;
        isCheckIn = checkIn;
        TripSheetDialog.state = state;
        instance.callback = callback;

        // The local isRegistration shadows the static one; the static is set only in the branch
        // that shows the dialog.
        boolean isTripSheet = false;
        boolean isRegistration = false;

        // Check if status string matches trip sheet-related strings
        String[] tripStatusStrings = context.getResources().getStringArray(R.array.compareStrings);
        for (String tripStatusString : tripStatusStrings) {
            if (status.toLowerCase().contains(tripStatusString.toLowerCase())) {
                isTripSheet = true;
                break;
            }
        }

        // Check if status string matches registration-related strings
        String[] registrationStatusStrings = context.getResources().getStringArray(R.array.RegistrationCompare);
        for (String registrationStatusString : registrationStatusStrings) {
            if (status.toLowerCase().contains(registrationStatusString.toLowerCase())) {
                isRegistration = true;
                break;
            }
        }

        // Show the appropriate dialog based on status
        if (isTripSheet) {
            TripSheetDialog.isRegistration = false;
            // A fragment that is already added cannot be shown again, so this returns early.
            if (instance.isAdded()) return;
            instance.show(fragmentManager, "TripSheetDialog");
        } else if (isRegistration) {
            TripSheetDialog.isRegistration = true;
            if (instance.isAdded()) return;
            instance.show(fragmentManager, "TripSheetDialogRegistration");
        }
    }


    /**
     * Serves the given fragment list as pages. Titles come from the outer stepTitles, which
     * onCreateView builds with the same count as the fragment list in each mode: 4, 3, 3 or 2
     * pages.
     */
    class TripSheetPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        List<Fragment> fragments;

        private TripSheetPagerAdapter(FragmentManager fragmentManager, Context context, List<Fragment> fragments) {
            super(fragmentManager);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return stepTitles.get(position);
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    // resets all shared state and the step fragments
    public void resetState() {
        serviceId = 0;
        tripMode = 0;
        registrationMode = 0;
        isCheckIn = false;
        state = "";
        resultJson = null;
        formState = null;
        isRegistration = false;
        ClaimDetailsFragment.clearInstance();
        CheckItemsFragment.clearInstance();
        DocumentItemsFragment.resetInstance();
        CheckOutFormFragment.clearInstance();
        VehicleRegistrationDialog.clearInstance();
        DriverInfoFragment.clearInstance();
        TripCheckFragment.clearInstance();
        HandoverFormFragment.resetInstance();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            KeyboardHider keyboardHider = new KeyboardHider(getActivity());
            keyboardHider.hideKeyboardOnTouch(rootView.findViewById(R.id.trip_sheet_form_fragment));

            stepOneTv = rootView.findViewById(R.id.step_one_tv);
            stepTwoTv = rootView.findViewById(R.id.step_two_tv);
            stepThreeTv = rootView.findViewById(R.id.step_three_tv);
            stepFourTv = rootView.findViewById(R.id.step_four_tv);

            stepOneTv.setOnClickListener(this);
            stepTwoTv.setOnClickListener(this);
            stepThreeTv.setOnClickListener(this);
            stepFourTv.setOnClickListener(this);

            pager = rootView.findViewById(R.id.pager);

            pager.setSwipeable(false);

            // The third tab is shown whenever there are at least three steps (check-in, or
            // registration check-out), and the fourth only for registration check-in. This matches
            // the page counts built below.
            if (isCheckIn) {
                if (isRegistration) {
                    rootView.findViewById(R.id.step_three_tv).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.step_four_tv).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.step_three_tv).setVisibility(View.VISIBLE);
                }
            } else if (isRegistration) {
                rootView.findViewById(R.id.step_three_tv).setVisibility(View.VISIBLE);
            }

            TextView title = rootView.findViewById(R.id.title);
            fragments = new ArrayList<>();
            // Page order per mode: registration check-in is claim details, check items, documents,
            // check-out form, and registration check-out drops claim details. Trip check-in is
            // driver info, trip check, handover, and trip check-out drops driver info.
            if (isRegistration) {
                if (isCheckIn) {
                    fragments.add(ClaimDetailsFragment.getInstance());
                }
                fragments.add(CheckItemsFragment.getInstance());
                fragments.add(DocumentItemsFragment.getInstance());
                TripSheetPagerAdapter pagerAdapter;
                fragments.add(CheckOutFormFragment.getInstance());
                // In check-out mode no adapter is set here. loadCheckOutData attaches it once
                // resultJson is filled, so pages reach the pager only after the server data is
                // stored.
                if (!isCheckIn) {
                    loadCheckOutData();
                    title.setText(getString(R.string.registration_form_check_out));
                } else {
                    pagerAdapter = new TripSheetPagerAdapter(getChildFragmentManager(), getContext(), fragments);
                    pager.setAdapter(pagerAdapter);
                    title.setText(getString(R.string.registration_form_check_in));
                }
            } else {
                if (isCheckIn) {
                    fragments.add(DriverInfoFragment.getInstance());
                }
                fragments.add(TripCheckFragment.getInstance());
                fragments.add(HandoverFormFragment.getInstance());
                TripSheetPagerAdapter pagerAdapter;
                if (!isCheckIn) {
                    loadCheckOutData();
                    title.setText(getString(R.string.vehicle_trip_sheet_check_out));
                } else {
                    pagerAdapter = new TripSheetPagerAdapter(getChildFragmentManager(), getContext(), fragments);
                    pager.setAdapter(pagerAdapter);
                    title.setText(getString(R.string.vehicle_trip_sheet_check_in));
                }
            }

            pager.setCurrentItem(0);
            // Non-cancelable stops outside touches and the default back handling; back is still
            // handled by the dialog's own onBackPressed from onCreateDialog.
            setCancelable(false);

            if (formState == null) {
                formState = new JSONObject();
            }
            // Stored on every show, because formState survives between shows until resetState
            // nulls it.
            formState.put("state", state);

            // Posting repeats the first-page selection after the pager has been laid out.
            pager.post(() -> pager.setCurrentItem(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_one_tv:
                highlightStep(stepOneTv);
                unhighlightStep(stepTwoTv);
                unhighlightStep(stepThreeTv);
                unhighlightStep(stepFourTv);
                pager.setCurrentItem(0);
                break;
            case R.id.step_two_tv:
                if (isRegistration) {
                    if (isCheckIn && !ClaimDetailsFragment.getInstance().validateCustomerName()) {
                        return;
                    }
                } else if (isCheckIn) {
                    if (!DriverInfoFragment.getInstance().validateDriverId() || !DriverInfoFragment.getInstance().validateId() || !DriverInfoFragment.getInstance().validateCustomerName()) {
                        return;
                    }
                }
                highlightStep(stepTwoTv);
                unhighlightStep(stepOneTv);
                unhighlightStep(stepThreeTv);
                unhighlightStep(stepFourTv);
                pager.setCurrentItem(1);
                break;
            case R.id.step_three_tv:
                // Validates the check-items page (registration) or the trip-check page (trip),
                // which sits at index 1 in check-in mode and index 0 in check-out mode.
                if (isRegistration) {
                    if (!CheckItemsFragment.getInstance().validateHandedBy() || !CheckItemsFragment.getInstance().validateHandedTo()) {
                        return;
                    }
                } else {
                    if (!TripCheckFragment.getInstance().validateKm() || !TripCheckFragment.getInstance().validateFuelLevel()) {
                        return;
                    }
                }
                highlightStep(stepThreeTv);
                unhighlightStep(stepOneTv);
                unhighlightStep(stepTwoTv);
                unhighlightStep(stepFourTv);
                pager.setCurrentItem(2);
                break;
            case R.id.step_four_tv:
                highlightStep(stepFourTv);
                unhighlightStep(stepTwoTv);
                unhighlightStep(stepThreeTv);
                unhighlightStep(stepOneTv);
                pager.setCurrentItem(3);
        }
    }

    private void highlightStep(AppCompatTextView step) {
        // requireNonNull throws if the fragment is no longer attached to a context.
        step.setTextColor(ActivityCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorPrimaryDark));
    }

    private void unhighlightStep(AppCompatTextView step) {
        step.setTextColor(ActivityCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorDarkGray));
    }

    // loads json from odoo for check out mode
    private void loadCheckOutData() {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ODomain checkItemDomain = new ODomain();
                checkItemDomain.add("claim_service_id", "=", serviceId);
                OdooResult checkItems = odoo.searchRead("claimed.service.check.items", null, checkItemDomain, 0, 0, null);
                ODomain domain = new ODomain();
                domain.add("id", "=", serviceId);
                OdooFields odooFields = new OdooFields();
                odooFields.addAll(new String[]{
                        "driving_licence",
                        "checkin_img",
                        "fuel_level",
                        "c_signature",
                        "h_signature",
                        "cash_advance",
                        "fines",
                        "others",
                        "total",
                        "balance",
                        "dept_charges",
                        "checkin_veh_img1",
                        "checkin_veh_img2",
                        "checkin_veh_img3",
                        "checkin_veh_img4",
                        "checkin_veh_img5",
                        "checkin_veh_img6",
                        "vehicle_km",
                        "checkin_customer",
                        "vehicle_handed_by",
                        "inspection_fees",
                        "imc_charge",
                        "car_handover_to_checkin",
                        "car_handover_to"
                });
                OdooResult finalOdooResult = odoo.searchRead("claimed.service", odooFields, domain, 0, 0, null);
                finalOdooResult.put("check_items", checkItems);
                return finalOdooResult;
            }

            @Override
            public void onResult(OdooResult odooResult) {
                if (odooResult != null) {
                    resultJson = new JSONObject(odooResult);
                    TripSheetPagerAdapter pagerAdapter = new TripSheetPagerAdapter(getChildFragmentManager(), getContext(), fragments);
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(0);
                }
            }
        }, getContext());
        task.setShowProgress(true);
        task.startRequest();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press resets and dismisses only while the dialog is visible; dismiss() also leads
        // to onDismiss, which calls resetState again.
        return new Dialog(Objects.requireNonNull(getActivity()), getTheme()) {
            @Override
            public void onBackPressed() {
                if (isVisible()) {
                    resetState();
                    dismiss();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.fragment_trip_sheet, container, false);
        stepTitles = new ArrayList<>();
        if (isCheckIn) {
            stepTitles.add("Step 1");
            stepTitles.add("Step 2");
            stepTitles.add("Step 3");
            if (isRegistration) stepTitles.add("Step 4");
        } else {
            stepTitles.add("Step 1");
            stepTitles.add("Step 2");
            if (isRegistration) stepTitles.add("Step 3");
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        resetState();
    }
}
