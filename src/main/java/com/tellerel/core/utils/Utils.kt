/*
 * Stateless extension and top-level helpers for Context, View, Activity and EditText; each call
 * acts at once on the object it is given and keeps nothing between calls.
 */
package com.tellerel.core.utils

import android.app.Activity
import android.content.*
import android.view.*
import android.widget.*

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun showIf(view: View, show: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
    view.visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5
 * gives 5.
 */
fun Context.dp2px(dp: Int) = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * Infix and binds tighter than !=, so this tests whether the fullscreen bit is set in the window
 * flags.
 */
fun isStatusBarHidden(activity: Activity) =
    activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

/**
 * Each pair becomes a string extra; if a key repeats, the last value wins, because putExtra
 * overwrites.
 */
fun Context.openActivity(activity: Class<out Activity>, vararg extras: Pair<String, String>) =
    startActivity(Intent(this, activity).apply { extras.forEach { putExtra(it.first, it.second) } })

fun EditText.enableEdit() = setEnabled(true)

fun EditText.disableEdit() = setEnabled(false)
