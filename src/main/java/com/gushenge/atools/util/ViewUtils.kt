/*
 * Reads the platform's status_bar_height dimension in pixels, and sets a view's margins in place
 * before asking for a new layout.
 */
package com.gushenge.atools.util

import android.content.Context
import android.view.*

fun Context.getStatusBarHeight() =
    resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
    requestLayout()
}
