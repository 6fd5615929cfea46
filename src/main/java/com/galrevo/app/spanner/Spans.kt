package com.galrevo.app.spanner

import android.support.annotation.ColorInt

/**
 * Factory of the [Span]s that [Spanner.append] applies.
 */
object Spans {

    /**
     * A span that colors the text it is applied to with the given @ColorInt [color].
     */
    fun foreground(@ColorInt color: Int): Span = Span(ColorSpanBuilder(ColorSpanBuilder.FOREGROUND, color))
}
