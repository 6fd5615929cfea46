package com.galrevo.app.spanner

/**
 * Composite class used to separate out the details of spannable creation
 * from the details of spannable interpretation.  A [Span] is an
 * abstraction layer between the formatting classes (such as [ColorSpanBuilder])
 * and the formatting interpretation classes (such as [Spanny]).
 *
 * Instances of this class have no formatting knowledge, rather they require a
 * [SpanBuilder] in order to create an actual `Object` to be formatted.
 */
open class Span
/**
 * Constructs a new [Span] object using the
 * given [SpanBuilder] instance.
 */
(private val builder: SpanBuilder) {

    /**
     * Uses the previously given [SpanBuilder] to create and return
     * a formatting `Object`.
     */
    internal fun buildSpan(): Any = builder.build()

}
