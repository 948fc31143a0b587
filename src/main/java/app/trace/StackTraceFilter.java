/*
 * Contract for code that returns a reduced copy of a stack trace element array.
 */
package app.trace;

/**
 * Reduces an array of stack trace elements.
 */
public interface StackTraceFilter {

    StackTraceElement[ ] filter( StackTraceElement[ ] elements );

}
