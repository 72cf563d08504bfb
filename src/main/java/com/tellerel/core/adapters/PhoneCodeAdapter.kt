/*
 * An ArrayAdapter of dial codes whose selected view shows only the code, while the drop-down rows
 * keep ArrayAdapter's own toString text.
 */
package com.tellerel.core.adapters

import android.content.Context
import android.view.*
import android.widget.*
import com.gushenge.core.beans.PhoneCodeBean

class PhoneCodeAdapter(context: Context, layoutId: Int, list: ArrayList<PhoneCodeBean>) :
    ArrayAdapter<PhoneCodeBean>(context, layoutId, list) {

    /**
     * With no field id, ArrayAdapter requires layoutId to be a bare TextView; this only swaps its
     * text, so a bean reading "China +86" shows "+86" when closed.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position)!!.code }
}
