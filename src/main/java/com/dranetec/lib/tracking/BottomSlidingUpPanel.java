/*
 * Declares an empty public class with no fields or methods.
 */
package com.dranetec.lib.tracking;

public class BottomSlidingUpPanel {
}
