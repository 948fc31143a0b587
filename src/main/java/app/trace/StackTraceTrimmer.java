/*
 * Keeps the first maxDepth frames of a stack trace.
 */
package app.trace;

import java.util.Arrays;

/**
 * Cuts a stack trace element array to its first maxDepth elements.
 */
public class StackTraceTrimmer {

    private final int maxDepth;

    public StackTraceTrimmer( int maxDepth ) {
        this.maxDepth = maxDepth;
    }

    public StackTraceElement[ ] trim( StackTraceElement[ ] elements ) {
        // Always returns a new array: with maxDepth 5, 12 frames give 5 and 3 frames give all 3. A
        // negative maxDepth makes copyOf throw.
        return Arrays.copyOf( elements, Math.min( maxDepth, elements.length ) );
    }

}
