package live.com.droiddxb.imcdriver.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Class for Hiding Keyboard
 */


public class KeyboardHider {
    private Activity activity;

    public KeyboardHider(Activity activity) {
        this.activity = activity;

    }

    /**
     * The window token of the currently focused view is needed; with no focused view nothing is
     * hidden.
     */
    private static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        if (activity.getCurrentFocus() != null && inputManager != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
    }

    /**
     * Walks the whole view tree and replaces the touch listener of every view that is not an
     * EditText.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void hideKeyboardOnTouch(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                KeyboardHider.hideKeyboard(activity);
                // Returning false lets the touched view still handle the event normally.
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Every descendant gets its own listener, because touches go to the innermost view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView);
            }
        }
    }
}
