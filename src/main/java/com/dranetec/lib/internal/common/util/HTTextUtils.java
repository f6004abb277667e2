package com.dranetec.lib.internal.common.util;

/**
 * Null-safe text checks, the same as android.text.TextUtils's.
 */
public class HTTextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.toString().equals(b.toString());
    }

    /**
     * Length without the leading and trailing characters at or below a space.
     */
    public static int getTrimmedLength(CharSequence text) {
        return text.toString().trim().length();
    }
}
