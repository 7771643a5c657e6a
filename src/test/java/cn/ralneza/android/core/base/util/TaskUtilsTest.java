/*
 * Checks TaskUtils loop tasks on Robolectric's paused main looper, which each test advances by one
 * second while counting runs in a shared array.
 */
package cn.ralneza.android.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskUtilsTest {
    /**
     * An array so the lambdas and count can change the counter.
     */
    private final int[] runs = {0};

    @Test
    public void aLoopStartedAgainWithANewIntervalRunsOnce() {
        TaskUtils tasks = TaskUtils.Companion.Create();
        // Starting again with 100 ms replaces the 300 ms loop: runs at 0, 100 and so on up to 1000
        // ms give 11, so the first loop adds none.
        tasks.starLoopTask(this::count, 300);
        tasks.starLoopTask(this::count, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(11, runs[0]);
    }

    @Test
    public void aLoopThatCancelsItselfStops() {
        TaskUtils tasks = TaskUtils.Companion.Create();
        tasks.starLoopTask(() -> {
            if (++runs[0] == 3) {
                // Cancelling inside the third run stops the loop, so the count stays 3 over the
                // whole second.
                tasks.cancelTask();
            }
            return Unit.INSTANCE;
        }, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, runs[0]);
    }

    private Unit count() {
        runs[0]++;
        return Unit.INSTANCE;
    }
}
