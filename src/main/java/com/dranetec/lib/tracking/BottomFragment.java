/*
 * Fragment that inflates the sliding bottom panel layout and looks up its call-to-action button
 * and bottom card view, keeping them for later access.
 */
package com.dranetec.lib.tracking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetec.lib.R;

public class BottomFragment extends Fragment {


    CardView mBottomView;
    CTAButton mCTAButton;

    private void initView(View view) {
        mCTAButton = (CTAButton) view.findViewById(R.id.top_button);
        mBottomView = (CardView) view.findViewById(R.id.bottom_view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.bottom_sliding_up_panel, container, false);
        initView(view);
        return view;
    }
}
