/*
 * Inflates the user_profile_view layout into this LinearLayout and keeps references to its name,
 * status and action button. setData fills them from a UserProfileModel. Callers attach the
 * button's click listener and show or hide the button through the other methods, and setData never
 * touches those settings, so they survive later rebinds.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.tracking.model.UserProfileModel;

/**
 * A row of the bottom card: a user's name and status, with an action button ("Call" unless the
 * model names another action).
 */
public class UserProfileView extends LinearLayout {

    TextView name, status;
    Button actionButton;

    public UserProfileView(Context context) {
        super(context);
        // Passing true attaches the inflated children to this view, so the findViewById calls
        // below can find them. They must run after this inflate.
        LayoutInflater.from(context).inflate(R.layout.user_profile_view, this, true);
        name = (TextView) findViewById(R.id.user_name);
        status = (TextView) findViewById(R.id.description);
        actionButton = (Button) findViewById(R.id.action_button);
    }

    public void setData(UserProfileModel model) {
        // A null model leaves whatever was bound before.
        if (model == null)
            return;
        name.setText(model.getName());
        status.setText(model.getStatus());
        // GONE rather than INVISIBLE, so an empty status takes no room in the row.
        status.setVisibility(HTTextUtils.isEmpty(model.getStatus()) ? GONE : VISIBLE);
        // An empty action text falls back to the user_profile_call string.
        actionButton.setText(HTTextUtils.isEmpty(model.getActionText())
                ? getContext().getString(R.string.user_profile_call) : model.getActionText());
    }

    public void setUserActionOnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public void showUserActionButton() {
        actionButton.setVisibility(VISIBLE);
    }

    public void hideUserActionButton() {
        actionButton.setVisibility(GONE);
    }
}
