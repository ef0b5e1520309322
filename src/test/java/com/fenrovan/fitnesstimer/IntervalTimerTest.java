/*
 * Tests IntervalTimer on a clock the test sets by hand: the lambda returns now[0], so assertAt
 * sets the time, then calls checkStatus and checks state, lap, phase and remaining times. A
 * SoundPlayer whose playCountdown waits on a latch keeps the countdown open. This lets the test
 * check STARTED and set the start clock before releasing the latch. The second test checks that
 * Timer.format rounds part seconds up and carries into minutes and hours.
 */
package com.fenrovan.fitnesstimer;

import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.IntervalTimer.Phase;
import com.fenrovan.fitnesstimer.model.SoundPlayer;
import com.fenrovan.fitnesstimer.model.TimeSpan;
import com.fenrovan.fitnesstimer.model.Timer;
import com.fenrovan.fitnesstimer.model.Timer.State;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** checkStatus on a clock the test moves: 2 s work, 1 s rest, 3 laps (8 s, the last lap has no rest). */
public class IntervalTimerTest {
    private final long[] now = {0};
    /**
     * Three laps of 2000 ms work, with rest only between laps, give 3 * 2000 + 2 * 1000 = 8000 ms.
     */
    private final IntervalTimer timer = new IntervalTimer(() -> now[0], 2000, 1000, 3);

    private void waitForState(State state) throws InterruptedException {
        for (int i = 0; i < 500 && timer.getState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, timer.getState());
    }

    private void assertAt(long elapsed, State state, int lap, Phase phase, long toGo, long work, long rest) {
        // Elapsed times count from 100000, the clock value set just before the countdown is
        // released.
        now[0] = 100000 + elapsed;
        IntervalTimer.Status s = timer.checkStatus();
        String at = "at " + elapsed;
        assertEquals(at, state, s.state);
        assertEquals(at, lap, s.currentLap);
        assertEquals(at, phase, s.phase);
        assertEquals(at, toGo, s.toGo);
        assertEquals(at, work, s.work.millis);
        assertEquals(at, rest, s.rest.millis);
    }

    @Test
    public void statusFollowsCountdownWorkRestLapsAndFinish() throws Exception {
        assertEquals(8000, timer.getTotal());
        CountDownLatch countdown = new CountDownLatch(1);
        timer.setSoundPlayer(new SoundPlayer(null, null) {
            @Override
            public void playCountdown() {
                try {
                    countdown.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        timer.play();
        waitForState(State.STARTED);
        assertAt(0, State.STARTED, 1, Phase.COUNTDOWN, 2000, 2000, 1000);
        // The clock is set before the countdown ends, so the work phase begins at 100000 and
        // elapsed 0 lines up with it.
        now[0] = 100000;
        countdown.countDown();
        waitForState(State.PLAYING);

        assertAt(0, State.PLAYING, 1, Phase.WORK, 2000, 2000, 1000);
        assertAt(1500, State.PLAYING, 1, Phase.WORK, 500, 500, 1000);
        // At exactly 2000 the work phase still holds with 0 to go; rest starts only after that
        // boundary.
        assertAt(2000, State.PLAYING, 1, Phase.WORK, 0, 0, 1000);
        assertAt(2001, State.PLAYING, 1, Phase.REST, 999, 2000, 999);
        assertAt(2999, State.PLAYING, 1, Phase.REST, 1, 2000, 1);
        // Lap 2 begins at 2000 + 1000 = 3000, because each lap before the last spans 3000 ms.
        assertAt(3000, State.PLAYING, 2, Phase.WORK, 2000, 2000, 1000);
        assertAt(5500, State.PLAYING, 2, Phase.REST, 500, 2000, 500);
        assertAt(6000, State.PLAYING, 3, Phase.WORK, 2000, 2000, 1000);
        assertAt(7999, State.PLAYING, 3, Phase.WORK, 1, 1, 1000);
        // At the total of 8000 the state is FINISHED, still on lap 3's work phase with nothing to
        // go.
        assertAt(8000, State.FINISHED, 3, Phase.WORK, 0, 0, 1000);
    }

    @Test
    public void timeSpanRoundsPartSecondsUpAndCarries() {
        // 1001 ms rounds up to 2 s; 59500 rounds up to 60 s and carries into a minute.
        assertEquals("00m02s", Timer.format(new TimeSpan(1001)));
        assertEquals("01m00s", Timer.format(new TimeSpan(59500)));
        // 3599500 ms rounds up to 3600 s and carries into an hour, which is written with a leading
        // space.
        assertEquals(" 1h00m00s", Timer.format(new TimeSpan(3599500)));
    }
}
