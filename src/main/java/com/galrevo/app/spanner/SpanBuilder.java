package com.galrevo.app.spanner;

/**
 * Implementations supply the span object to attach to text.
 */
public interface SpanBuilder {

    /**
     * This method should build a span.
     *
     * @return built span object.
     */
    Object build();
}
