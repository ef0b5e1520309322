/*
 * Plays timer cues from two MediaPlayers: a blocking three-beep countdown that ends in a gong, and
 * cues chosen from the time left, where the played flag makes each cue window sound only once.
 */
package com.fenrovan.fitnesstimer.model;

import android.media.MediaPlayer;

public class SoundPlayer {

	public static final String TAG = SoundPlayer.class.toString();

	private MediaPlayer mGong;
	private MediaPlayer mBeep;

	private boolean countdownPlaying;
	private boolean stop;
	private boolean played;

	public boolean isCountdownPlaying() {
		return countdownPlaying;
	}

	public SoundPlayer(MediaPlayer beep, MediaPlayer gong) {
		mGong = gong;
		mBeep = beep;
	}

	/**
	 * Blocks the calling thread for about three seconds. stop is checked only before each beep and
	 * before the gong, so stopCountdown can take up to a second to take effect.
	 */
	public void playCountdown() {
		stop = false;
		countdownPlaying = true;
		for (int i = 3; i > 0; i--) {
			if (stop) {
				stop = false;
				countdownPlaying = false;
				return;
			}

			playBeep();
			try {
				Thread.sleep(1000, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (stop) {
			stop = false;
			countdownPlaying = false;
			return;
		}
		playGong();
		countdownPlaying = false;
		stop = false;
	}

	public void stopCountdown() {
		if (countdownPlaying) {
			stop = true;
		}
	}

	/**
	 * Each call starts a new thread. The first call inside a window sounds and sets played, later
	 * calls in that window do nothing, and a call outside every window re-arms it. Example: toGo
	 * 1050 beeps once, and toGo 120 gongs.
	 */
	public synchronized void playSounds(final long toGo) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (playBeep(toGo)) {
                    if (!played) {
                        if (playGong(toGo)) {
                            playGong();
                        } else {
                            playBeep();
                        }
                        played = true;
                    }
                } else {
                    played = false;
                }
            }
        };
        new Thread(task).start();
	}

	/**
	 * The windows in milliseconds, with exclusive bounds, are below 150, 950 to 1100, 1950 to 2100
	 * and 2950 to 3100.
	 */
	private boolean playBeep(long toGo) {
		return (toGo < 150 ||
                ((toGo < 1100) && (toGo > 950)) ||
                ((toGo < 2100) && (toGo > 1950)) ||
                ((toGo < 3100) && (toGo > 2950)));
	}

	private boolean playGong(long toGo) {
		return toGo < 150;
	}

    public void playGong() {
        if (mGong != null) {
            mGong.start();
        }
    }

    public void playBeep() {
        if (mBeep != null) {
            mBeep.start();
        }
    }

    public void reset() {
		played = false;
	}

	/**
	 * Nulls both players, so later playBeep or playGong calls do nothing.
	 */
	public void release() {
		if (mBeep != null) {
			mBeep.release();
		}
		if (mGong != null) {
			mGong.release();
		}

		mBeep = null;
		mGong = null;
	}
}
