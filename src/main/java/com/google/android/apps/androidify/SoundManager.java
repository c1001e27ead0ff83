package com.google.android.apps.androidify;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Random;

public class SoundManager {
	private static Random RANDOM = new Random();

	// The time with no movement before the move sound is ended.
	public static final long MOVE_IDLE_TIME = 300;
	// The minimum distance the user must move a finger to change the tone of
	// the looping sound.
	public static final float THRESHOLD_PIXELS_SQUARED = 4.5f * 4.5f;

	// Pools the sounds are played from.
	private SoundPool pool;
	private SoundPool movePool;

	private AudioManager audioManager;
	private Context context;

	// Stores a list of all the sounds loaded for the random sound
	private ArrayList<Integer> sounds;

	// Stores other sound IDs.
	private int blipSound;
	private int startupSound;
	private int newClothesSound;
	private int newColorSound;

	// Stores looping tone.
	private int moveSound;
	// Stores idle sound.
	private int silenceSound;

	// Stores resize sounds.
	private int resizeStartSound;
	private int resizeMoveSound;
	private int resizeEndSound;

	// Last frequency recorded of the loop tone.
	private float lastFreq = 0;
	// Whether or not movement was detected since we last tried to update the
	// frequency.
	private boolean didMove = false;
	// True if we are playing a loop tone.
	private boolean playing = false;
	// Stream of the loop tone, valid while playing = true.
	private int moveStream = 0;

	// X and Y location of current movement, only valid while playing = true.
	private float currentX = 0;
	private float currentY = 0;

	// X and Y location of where the last movement stopped.
	private float stopX = 0f;
	private float stopY = 0f;

	// Runs soundRunnable once no movement happened for MOVE_IDLE_TIME.
	private Handler soundHandler = new Handler();

	/**
	 * Runs on the handler's thread after MOVE_IDLE_TIME with no movement, saving the last position
	 * as the stop point.
	 */
	private Runnable soundRunnable = new Runnable() {
		@Override
		public void run() {
			// If nothing is playing, don't do anything.
			if (movePool == null || !playing)
				return;

			// Update the new X and Y, then end the move.
			stopX = currentX;
			stopY = currentY;
			endMove();
		}
	};

	public SoundManager(Context context) {
		// Main pool plays one-shot effects; movePool keeps looping and resize sounds apart, with
		// up to two streams each.
		pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		movePool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.context = context;

		// Load sounds into the pools
		sounds = new ArrayList<Integer>();
		sounds.add(pool.load(context, R.raw.ogg_explode1, 1));
		sounds.add(pool.load(context, R.raw.ogg_jump1, 1));
		sounds.add(pool.load(context, R.raw.ogg_powerup, 1));
		sounds.add(pool.load(context, R.raw.ogg_robot1, 1));
		sounds.add(pool.load(context, R.raw.ogg_scoop, 1));
		sounds.add(pool.load(context, R.raw.ogg_short2, 1));

		blipSound = pool.load(context, R.raw.ogg_blip1, 1);
		startupSound = pool.load(context, R.raw.ogg_startup, 1);
		newClothesSound = pool.load(context, R.raw.ogg_rip1, 1);
		newColorSound = pool.load(context, R.raw.ogg_short1, 1);

		moveSound = movePool.load(context, R.raw.ogg_buzz, 1);
		silenceSound = movePool.load(context, R.raw.ogg_silence, 1);
		// Resize start plays from the main pool while the other resize sounds load into movePool.
		resizeStartSound = pool.load(context, R.raw.ogg_hitrev, 1);
		resizeMoveSound = movePool.load(context, R.raw.ogg_resize_move_george, 1);
		resizeEndSound = movePool.load(context, R.raw.ogg_resize_end, 1);
	}

	public void playRandomSound() {
		if (pool != null) {
			// Get a random sound
			int select = RANDOM.nextInt(sounds.size());
			float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Volume is normalised to 0..1 because SoundPool takes a fraction, not a stream index.
			streamVolume /= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			Integer soundID = sounds.get(select);
			if (soundID != null) {
				pool.play(soundID, streamVolume, streamVolume, 1, 0, 1.0f);
			}
		}
	}

	public void playStartup() {
		playSoundMainPool(startupSound, 1.0f);
	}

	public void playBlip() {
		playSoundMainPool(blipSound, getRandomRate());
	}

	public void playNewClothesSound() {
		playSoundMainPool(newClothesSound, getRandomRate());
	}

	public void playNewColorSound() {
		playSoundMainPool(newColorSound, getRandomRate());
	}

	private float getRandomRate() {
		// Playback rate lies in [0.75, 1.25), centred on normal speed.
		return 1f + 0.5f * (RANDOM.nextFloat() - 0.5f);
	}

	private void playSoundMainPool(int soundID, float rate) {
		if (pool != null) {
			float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Integer max volume is promoted to float by the compound division, so this is not
			// integer division.
			streamVolume /= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			pool.play(soundID, streamVolume, streamVolume, 1, 0, rate);
		}
	}

	/**
	 * Starts the looping tone at the given rate, ended by endMove or after MOVE_IDLE_TIME with no
	 * movement.
	 */
	public void startMove(float freq) {
		if (movePool != null) {
			float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume /= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			moveStream = movePool.play(moveSound, streamVolume, streamVolume, 1, -1, freq);
			lastFreq = freq;
			playing = true;
			extendMoveSoundTimeout();
		}
	}

	/**
	 * Once the finger is past the threshold from where the tone last stopped, retunes the tone or
	 * starts it again.
	 */
	public void updateMove(float freq, float x, float y) {
		if (movePool == null)
			return;
		currentX = x;
		currentY = y;
		float dx = x - stopX;
		float dy = y - stopY;
		if (dx * dx + dy * dy > THRESHOLD_PIXELS_SQUARED) {
			if (!playing) {
				startMove(freq);
			} else if (freq != lastFreq) {
				movePool.setRate(moveStream, freq);
				lastFreq = freq;
			}
		}
		extendMoveSoundTimeout();
	}

	public void endMove() {
		if (movePool != null && playing) {
			movePool.stop(moveStream);
			playing = false;
		}
	}

	public void shutdown() {
		if (pool != null) {
			endMove();
			soundHandler.removeCallbacks(soundRunnable);
			pool.release();
			movePool.release();
			pool = null;
			movePool = null;
		}
	}

	private void extendMoveSoundTimeout() {
		// Removing first keeps only one pending idle check, so each movement pushes the timeout
		// back by a full MOVE_IDLE_TIME.
		soundHandler.removeCallbacks(soundRunnable);
		soundHandler.postDelayed(soundRunnable, MOVE_IDLE_TIME);
	}
}
