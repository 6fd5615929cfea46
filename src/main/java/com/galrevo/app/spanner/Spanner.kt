package com.galrevo.app.spanner

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * A [SpannableStringBuilder] whose appends return the [Spanner] itself, so plain and formatted
 * pieces can be chained, e.g. `Spanner().append("url\n").append("Link", Spans.foreground(color))`.
 */
class Spanner : SpannableStringBuilder() {

    /**
     * Appends plain text.
     */
    override fun append(text: CharSequence?): Spanner {
        super.append(text)
        return this
    }

    /**
     * Appends [text] with every given [Span] built over exactly that text.
     */
    fun append(text: CharSequence, vararg spans: Span): Spanner {
        // Taken before the append so the spans cover only the new text.
        val start = length
        super.append(text)
        for (span in spans) {
            // Exclusive at both ends, so text appended later never joins this span.
            setSpan(span.buildSpan(), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }
}
