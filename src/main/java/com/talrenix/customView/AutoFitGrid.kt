/*
 * RecyclerView that installs its own GridLayoutManager and picks the column count from its
 * measured width. The constructors read android:columnWidth once, and onMeasure then divides the
 * width by it on every pass.
 */
package com.talrenix.customView

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AutoFitGrid : RecyclerView {
    private var layoutManager: GridLayoutManager? = null
    private var columnWidth = -1

    constructor(context: Context) : super(context) {
        applyAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyAttributes(context, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (columnWidth > 0) {
            // Integer division with a floor of one. For example, 1080 px of width and 300 px
            // columns give 3 spans, while 200 px of width gives 1.
            val spanCount = Math.max(1, measuredWidth / columnWidth)
            layoutManager?.spanCount = spanCount
        }
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val attrsArray = intArrayOf(android.R.attr.columnWidth)
            val array = context.obtainStyledAttributes(attrs, attrsArray)
            // Stays -1 when the attribute is absent, which leaves the grid at its initial single
            // column.
            columnWidth = array.getDimensionPixelSize(0, -1)
            array.recycle()
        }
        layoutManager = GridLayoutManager(context, 1)
        setLayoutManager(layoutManager)
    }
}
