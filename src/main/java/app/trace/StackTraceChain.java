package app.trace;

/**
 * Executes filters against the given stack trace element array until it fits
 * within the maximum depth, then trims it if it is still too long.
 */
public class StackTraceChain implements StackTraceFilter {

    /**
     * The maximum number of elements to display in the final output.
     */
    private final int maxDepth;

    /**
     * Filters to execute in a chain.
     */
    private final StackTraceFilter[ ] filters;

    /**
     * The trimmer to trim elements to the max depth after chain computation is finished.
     */
    private final StackTraceTrimmer trimmer;

    /**
     * Initialize a new StackTraceChain with the given max depth and filters.
     *
     * @param maxDepth The maximum length to keep for the array of stack trace elements.
     * @param filters  The filters to execute against the stack trace elements.
     */
    public StackTraceChain( int maxDepth, StackTraceFilter... filters ) {
        this.maxDepth = maxDepth;
        this.filters = filters;
        // The trimmer shares maxDepth, so filtering and trimming enforce the same limit.
        this.trimmer = new StackTraceTrimmer( maxDepth );
    }

    /**
     * Perform a filtering operation against the given stack trace element array.
     *
     * @param elements The element array to filter.
     * @return The filtered element array.
     */
    @Override
    public StackTraceElement[ ] filter( final StackTraceElement[ ] elements ) {

        // Arrays already within maxDepth come back as the same instance, neither filtered nor
        // trimmed.
        if ( elements.length <= maxDepth ) {
            return elements;
        }

        StackTraceElement[ ] result = elements;

        // Each filter is applied to the original elements until a result is short enough
        for ( StackTraceFilter filter : filters ) {
            // Checked before each filter, so a later filter runs only while the previous result is
            // still longer than maxDepth.
            if ( result.length <= maxDepth ) {
                break;
            }
            result = filter.filter( elements );
        }

        // Trimming is the fallback when no filter gets within maxDepth, including when no filters
        // were given; a result of exactly maxDepth is kept.
        return ( result.length > maxDepth ) ? trimmer.trim( result ) : result;

    }

}
