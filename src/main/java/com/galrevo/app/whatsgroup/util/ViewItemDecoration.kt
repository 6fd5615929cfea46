package com.galrevo.app.whatsgroup.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView

/**
 * Draws [divider] under each row of the list, across the list's width minus its side padding.
 */
class ViewItemDecoration(private val divider: Drawable, context: Context) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        // A drawable without intrinsic height (a plain color, -1) still gives a 1 px line.
        val alto = Math.max(divider.intrinsicHeight, 1)
        // Only attached children, so only rows laid out on screen get a line.
        for (i in 0 until parent.childCount) {
            // Layout bottom, so a row moved by translation during an animation leaves its line
            // where it was.
            val top = parent.getChildAt(i).bottom
            divider.setBounds(left, top, right, top + alto)
            divider.draw(c)
        }
    }
}
