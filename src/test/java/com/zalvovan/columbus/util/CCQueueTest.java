/*
 * Checks CCQueue's size rule: a queue built with a limit drops its oldest entry once full, while
 * the no-argument queue keeps every entry in first-in, first-out order.
 */
package com.zalvovan.columbus.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CCQueueTest {
    @Test
    public void aFullQueueDropsItsOldestEntryAndZeroIsUnbounded() {
        CCQueue<String> queue = new CCQueue<String>(2);
        queue.enqueue("a");
        queue.enqueue("b");
        queue.enqueue("c");
        // With room for 2, enqueuing "c" evicts "a", leaving b then c.
        assertEquals("[\"b\",\"c\"]", queue.toJSON().toString());

        CCQueue<String> unbounded = new CCQueue<String>();
        for (int i = 0; i < 150; i++)
            unbounded.enqueue("log " + i);
        // All 150 entries stay, and the first one out is the first one in.
        assertEquals(150, unbounded.size());
        assertEquals("log 0", unbounded.dequeue());
    }
}
