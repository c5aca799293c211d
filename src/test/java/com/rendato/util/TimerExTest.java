/*
 * Drives TimerEx with counting TimerTaskEx subclasses. The tests check that one-shot tasks run in
 * order of their due time, that a repeating task stops after cancel, and that a task may be
 * scheduled again after it has run but not after cancel. They also check that runAllTasksAndStop
 * runs pending tasks and then refuses new ones. Each timer is cancelled in finally, so a failed
 * assertion does not leave its thread running.
 */
package com.rendato.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

public class TimerExTest {

    /**
     * runs counts every execution, and the latch opens after the expected number of runs, so tests
     * can wait for repeats without a fixed sleep.
     */
    static class CountingTask extends TimerTaskEx {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch latch;

        CountingTask(int expected) {
            latch = new CountDownLatch(expected);
        }

        public void run() {
            runs.incrementAndGet();
            latch.countDown();
        }
    }

    @Test
    void tasksFireInDueOrderAndRepeat() throws InterruptedException {
        TimerEx timer = new TimerEx(TimerExTest.class, true);
        try {
            StringBuffer order = new StringBuffer();
            CountDownLatch both = new CountDownLatch(2);
            // The late task is scheduled first, so an order of "early,late" proves that due time
            // decides the order, not the order of scheduling.
            timer.schedule(new TimerTaskEx() {
                public void run() { order.append("late"); both.countDown(); }
            }, 150);
            timer.schedule(new TimerTaskEx() {
                public void run() { order.append("early,"); both.countDown(); }
            }, 20);
            CountingTask repeating = new CountingTask(3);
            // Repeats every 20 ms after a first delay of 10 ms, until it is cancelled.
            timer.schedule(repeating, 10, 20);

            assertTrue(both.await(2, TimeUnit.SECONDS));
            assertEquals("early,late", order.toString());
            assertTrue(repeating.latch.await(2, TimeUnit.SECONDS));
            // cancel returns true here because the repeating task still had runs ahead.
            assertTrue(repeating.cancel());
            int runs = repeating.runs.get();
            Thread.sleep(100);
            // A run may already be under way or dispatched when cancel is called, so one more run
            // is tolerated, but no more.
            assertTrue(repeating.runs.get() <= runs + 1);
        } finally {
            timer.cancel();
        }
    }

    @Test
    void executedTaskMayBeRescheduledButCancelledMayNot() throws InterruptedException {
        TimerEx timer = new TimerEx("TimerExTest", true);
        try {
            CountingTask task = new CountingTask(2);
            // The loop polls every 10 ms, for at most about 2 s, until the first run has happened,
            // so the second schedule call sees a task that has already been executed.
            timer.schedule(task, 0);
            for (int i = 0; i < 200 && task.runs.get() == 0; i++) {
                Thread.sleep(10);
            }
            timer.schedule(task, 0);
            assertTrue(task.latch.await(2, TimeUnit.SECONDS));
            // Once both runs are done, nothing is pending, so cancel returns false.
            assertFalse(task.cancel());
            // Even though cancel returned false, the task is now cancelled, and scheduling it
            // again throws.
            assertThrows(IllegalStateException.class, () -> timer.schedule(task, 0));
        } finally {
            timer.cancel();
        }
    }

    @Test
    void runAllTasksAndStopRunsPendingTasksThenRefusesNewOnes() {
        TimerEx timer = new TimerEx("TimerExTest-stop", true);
        CountingTask pending = new CountingTask(1);
        CountingTask cancelled = new CountingTask(1);
        // A 60 s delay keeps both tasks from firing on their own during the test.
        timer.schedule(pending, 60000);
        timer.schedule(cancelled, 60000);
        cancelled.cancel();
        // runs is read with no wait afterwards, so the pending task must have run by the time this
        // returns.
        timer.runAllTasksAndStop();
        assertEquals(1, pending.runs.get());
        // A task cancelled before the stop is not run.
        assertEquals(0, cancelled.runs.get());
        assertThrows(IllegalStateException.class, () -> timer.schedule(new CountingTask(1), 0));
    }
}
