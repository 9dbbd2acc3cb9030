/*
 * Loads seven sound effects into one SoundPool when constructed and plays each one on demand. The
 * ids that load returns are kept in fields, and each public method passes its id to the shared
 * play helper.
 */
package com.velridex.thewolf.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velridex.thewolf.R;

/**
 * 游戏音效
 * 
 */
public class GameSound {

	/**
	 * At most seven streams can sound at once, on the music stream; the last argument is the
	 * sample-rate conversion quality.
	 */
	private SoundPool soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
	private int selected;
	private int right;
	private int wrong;
	private int remind;
	private int next;
	private int complete;
	private int timeLimit;

	public GameSound(Context context) {
		selected = soundPool.load(context, R.raw.selected, 1);
		right = soundPool.load(context, R.raw.right, 1);
		wrong = soundPool.load(context, R.raw.wrong, 1);
		remind = soundPool.load(context, R.raw.remind, 1);
		next = soundPool.load(context, R.raw.next, 1);
		complete = soundPool.load(context, R.raw.complete, 1);
		timeLimit = soundPool.load(context, R.raw.time_limit, 1);
	}

	/**
	 * Plays at full left and right volume, priority 0, without looping, at normal rate. SoundPool
	 * loads asynchronously, so a call made before loading finishes may play nothing.
	 */
	private void play(int soundId) {
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	/** 选字 */
	public void playSelected() {
		play(selected);
	}

	/** 答对 */
	public void playRight() {
		play(right);
	}

	/** 答错 */
	public void playWorng() {
		play(wrong);
	}

	/** 提示 */
	public void playRemind() {
		play(remind);
	}

	/** 下一题 */
	public void playNext() {
		play(next);
	}

	/** 通关 */
	public void playComplete() {
		play(complete);
	}

	/** 剩余时间提醒 */
	public void playTimeLimit() {
		play(timeLimit);
	}
}
