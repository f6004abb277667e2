/*
 * Bottom sheet that shows an error description and one action button. newInstance stores the two
 * texts as arguments, and onCreateView applies them over the layout's defaults. Clicking the
 * button dismisses the sheet and then notifies the parent fragment, if that parent implements
 * MapFragmentView. The sheet has to be shown as a child of that fragment for the click to reach
 * it.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;

public class BottomSheetErrorDialog extends BottomSheetDialogFragment implements View.OnClickListener {


    public static final String TAG = BottomSheetErrorDialog.class.getSimpleName();
    Button actionButton;
    TextView errorDescription;
    ImageView errorIcon;
    MapFragmentView mMapFragmentView;

    /**
     * Both keys are always stored, so a null text still counts as present. onCreateView then falls
     * back to the default string resource.
     */
    public static BottomSheetErrorDialog newInstance(String errorDescription, String actionText) {
        BottomSheetErrorDialog bottomSheetErrorDialog = new BottomSheetErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString("description", errorDescription);
        bundle.putString("action_text", actionText);
        bottomSheetErrorDialog.setArguments(bundle);
        return bottomSheetErrorDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent is resolved once, on attach. If there is no parent, or it is of another type,
        // clicking the button only dismisses the sheet.
        if (getParentFragment() instanceof MapFragmentView) {
            mMapFragmentView = (MapFragmentView) getParentFragment();
        } else {
            Log.e(TAG, "onAttachFragment: parent fragment must " +
                    "implement onviewcreated");
        }
    }

    @Override
    public void onClick(View view) {
        // The sheet is dismissed before the parent is notified, so the parent's handler runs after
        // the dismiss has been requested.
        this.dismiss();
        if (mMapFragmentView != null) {
            mMapFragmentView.onErrorButtonClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_bottom_sheet, container, false);

        actionButton = (Button) view.findViewById(R.id.action_button);
        errorDescription = (TextView) view.findViewById(R.id.error_description);
        errorIcon = (ImageView) view.findViewById(R.id.error_icon);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("description")) {

                // Bundle.getString with a default returns that default when the stored value is
                // null.
                errorDescription.setText(bundle.getString("description",
                        getString(R.string.error_description)));
            }
            if (bundle.containsKey("action_text")) {
                actionButton.setText(bundle.getString("action_text",
                        getString(R.string.error_action_text)));
            }
        }
        actionButton.setOnClickListener(this);
        return view;
    }
}
