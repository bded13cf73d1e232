/*
 * Moves all child views from one ViewGroup to another, keeping their order.
 */
package com.almevia.novaadapter

import android.view.ViewGroup

object Utils {
    fun moveChildren(src: ViewGroup, dest: ViewGroup) {
        while (src.childCount > 0) {
            src.getChildAt(0)?.let { view ->
                src.removeView(view)
                dest.addView(view)
            }
        }
    }
}
