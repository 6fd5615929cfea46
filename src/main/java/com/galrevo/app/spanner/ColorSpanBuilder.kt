package com.galrevo.app.spanner

import android.support.annotation.ColorInt
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan

/**
 * Builder class for [ColorSpan] objects.
 */
class ColorSpanBuilder
/**
 * Constructs a new [ColorSpanBuilder] using the given @ColorInt [.color].
 */
    (private val type: Int, @param:ColorInt private val color: Int) : SpanBuilder {

    /**
     * Constructs a new [ColorSpan] object using the values passed in
     * to the [ColorSpanBuilder] constructor.
     */
    override fun build(): Any {
        // Any type other than FOREGROUND, not just BACKGROUND, yields a background color span.
        return when (type) {
            FOREGROUND -> ForegroundColorSpan(color)
            else -> BackgroundColorSpan(color)
        }
    }

    // These constants are the accepted values for the type argument of the constructor.
    companion object {

        /**
         * Creates a [ColorSpan] that changes the foreground color.
         */
        const val FOREGROUND = 0

        /**
         * Creates a [ColorSpan] that changes the background color.
         */
        const val BACKGROUND = 1
    }

}
