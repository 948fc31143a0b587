/*
 * Checks that StackTraceChain tries its filters in order and returns the first result no longer
 * than the maximum depth. When none fits, it returns the input cut to that depth, and an input
 * already short enough comes back as the same array.
 */
package app.trace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class StackTraceChainTest {

    private static StackTraceElement[] frames(int count) {
        StackTraceElement[] elements = new StackTraceElement[count];
        for (int i = 0; i < count; i++) {
            // Distinct class names keep every frame different, so copies and truncations can be
            // told apart.
            elements[i] = new StackTraceElement("C" + i, "m", "C.java", i);
        }
        return elements;
    }

    @Test
    public void firstFilterThatFitsWinsElseTrimmedToMaxDepth() {
        StackTraceElement[] trace = frames(10);
        StackTraceElement[] fits = frames(3);
        StackTraceFilter tooLong = elements -> Arrays.copyOf(elements, 8);
        StackTraceFilter fitting = elements -> fits;

        assertSame(fits, new StackTraceChain(4, tooLong, fitting).filter(trace));
        assertArrayEquals(Arrays.copyOf(trace, 4), new StackTraceChain(4, tooLong).filter(trace));
        // tooLong pads the three frames to eight, which is over 4, so the chain falls back to the
        // three-frame input, returned unchanged.
        assertSame(fits, new StackTraceChain(4, tooLong).filter(fits));
    }
}
