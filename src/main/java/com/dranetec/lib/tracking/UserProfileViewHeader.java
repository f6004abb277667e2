package com.dranetec.lib.tracking;

import android.content.Context;

/**
 * The first row of the bottom card: the user tracked, or the names of all of them.
 */
public class UserProfileViewHeader extends UserProfileView {

    public UserProfileViewHeader(Context context) {
        super(context);
    }
}
