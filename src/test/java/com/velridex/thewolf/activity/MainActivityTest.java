/*
 * Drives MainActivity through Robolectric to check the riddle game the way a player uses it: taps
 * on the choice and answer grids, the hint and answer buttons, scoring, progress saved to
 * SharedPreferences and the puzzle table, the countdown clock, replay, the last puzzle, help and
 * the back key. Each test acts through the private helpers at the bottom, which find views by id,
 * read grid cells as maps, idle the main looper after clicks and reach private fields by
 * reflection. Launching twice within one test reuses the stored preferences and database, and the
 * tests for resumption and table reuse depend on this.
 */
package com.velridex.thewolf.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import com.qq.e.ads.banner.BannerView;
import com.velridex.thewolf.R;
import com.velridex.thewolf.db.DatabaseHelper;
import com.velridex.thewolf.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void start() {
		MainActivity activity = launch();
		assertEquals("1/100", text(activity, R.id.passedCountTv));
		assertEquals("0", text(activity, R.id.scoreTv));
		// The clock has already begun counting by the time setup() returns, so the time left can
		// read anywhere from 100 down to 95 seconds.
		assertTrue(text(activity, R.id.leftTimeTv).matches("(100|9[5-9])秒"));
		assertEquals("一路平安", text(activity, R.id.questionTv));
		// Both answer cells start empty, so joining them gives the empty string.
		assertEquals("", cell(activity, R.id.answerGridView, 0) + cell(activity, R.id.answerGridView, 1));
		assertEquals(2, grid(activity, R.id.answerGridView).getCount());
		assertEquals(20, grid(activity, R.id.chooseAnswerGridView).getCount());
		assertTrue(position(activity, "旅") >= 0 && position(activity, "顺") >= 0);

		// The second launch must not insert the puzzles again, so the table still holds exactly
		// 100 rows.
		launch();
		assertEquals(100, puzzleRows("select count(*) from puzzle").getInt(0));
	}

	@Test
	public void fillAndClear() {
		MainActivity activity = launch();
		tap(activity, "旅");
		assertEquals("旅", cell(activity, R.id.answerGridView, 0));
		assertTrue(played(activity, R.raw.selected));

		// Clicking a filled answer cell empties it.
		grid(activity, R.id.answerGridView).performItemClick(null, 0, 0);
		assertEquals("", cell(activity, R.id.answerGridView, 0));
	}

	@Test
	public void rightAnswer() {
		MainActivity activity = launch();
		// With no help used and plenty of time left, a right answer scores the full 10 points. The
		// score shows on screen, in preferences and in row 1 of the table, and that row's state
		// becomes 1.
		fill(activity, "旅顺");

		assertVisible(activity, R.id.isCorrectIv, true);
		assertEquals("10", text(activity, R.id.scoreTv));
		assertEquals("10", Utils.getSharedPreStore(activity, "score"));
		assertEquals("1", Utils.getSharedPreStore(activity, "passedCount"));
		Cursor row = puzzleRows("select score, state from puzzle where _id = 1");
		assertEquals(10, row.getInt(0));
		assertEquals(1, row.getInt(1));
		assertVisible(activity, R.id.nextBtn, true);
		assertTrue(played(activity, R.raw.right));
		ViewGroup banner = activity.findViewById(R.id.adBannerContainer);
		assertVisible(activity, R.id.adBannerContainer, true);
		// A right answer adds the ad banner view into its container.
		assertTrue(banner.getChildAt(0) instanceof BannerView);

		// 答对后清空一格再选回同一字，不再计分
		grid(activity, R.id.answerGridView).performItemClick(null, 1, 0);
		tap(activity, "顺");
		assertEquals("10", text(activity, R.id.scoreTv));
		assertEquals("10", Utils.getSharedPreStore(activity, "score"));
	}

	/** 答满但错误才判错；点错误图标清空答案格 */
	@Test
	public void wrongAnswer() {
		MainActivity activity = launch();
		// With one of the two cells filled, no verdict is shown and no sound plays.
		tap(activity, "顺");
		assertVisible(activity, R.id.isCorrectIv, false);
		assertFalse(played(activity, R.raw.wrong));

		tap(activity, "旅");
		// A full but wrong answer sets an animation on the answer grid.
		assertNotNull(activity.findViewById(R.id.answerGridView).getAnimation());
		assertVisible(activity, R.id.isCorrectIv, true);
		assertTrue(played(activity, R.raw.wrong));
		assertEquals("0", text(activity, R.id.scoreTv));

		click(activity, R.id.isCorrectIv);
		assertEquals("", cell(activity, R.id.answerGridView, 0) + cell(activity, R.id.answerGridView, 1));
	}

	@Test
	public void hint1() {
		MainActivity activity = launch();
		click(activity, R.id.remindBtn1);
		assertEquals("中国城市名", text(activity, R.id.remind1Tv));
		assertVisible(activity, R.id.remind1Tv, true);
		// Hint 1 starts with 50 uses, the value that replay restores, so one use leaves 49.
		assertEquals("49", Utils.getSharedPreStore(activity, "remind1Time"));
		assertVisible(activity, R.id.remindBtn2, true);
	}

	/** 提示1次数用完时不再提示 */
	@Test
	public void hint1NoneLeft() {
		MainActivity activity = launch("remind1Time", "0");
		click(activity, R.id.remindBtn1);
		assertVisible(activity, R.id.remind1Tv, false);
		assertEquals("0", Utils.getSharedPreStore(activity, "remind1Time"));
		assertFalse(played(activity, R.raw.remind));
	}

	@Test
	public void hint2() {
		MainActivity activity = launch();
		click(activity, R.id.remindBtn1);
		// The hints unlock in order: hint 1 reveals the hint 2 button, and hint 2 reveals the
		// answer button.
		click(activity, R.id.remindBtn2);
		assertEquals(" 辽宁省大连市区名", text(activity, R.id.remind2Tv));
		assertVisible(activity, R.id.imgRemindIv, true);
		ImageView picture = activity.findViewById(R.id.imgRemindIv);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		assertEquals("29", Utils.getSharedPreStore(activity, "remind2Time"));
		assertVisible(activity, R.id.answerBtn, true);
	}

	@Test
	public void answer() {
		MainActivity activity = launch();
		click(activity, R.id.remindBtn1);
		click(activity, R.id.remindBtn2);
		click(activity, R.id.answerBtn);
		assertEquals("旅顺", text(activity, R.id.answerTv));
		assertVisible(activity, R.id.answerTv, true);
		assertEquals("14", Utils.getSharedPreStore(activity, "answerTime"));
	}

	/** 得分:10,提示1减2,提示2减3,查看答案减3,剩余不足60秒减1 */
	@Test
	public void scoreWithEveryHelpAndLittleTimeLeft() {
		MainActivity activity = launch();
		click(activity, R.id.remindBtn1);
		click(activity, R.id.remindBtn2);
		click(activity, R.id.answerBtn);
		// 59 is below the 60-second threshold, so the last deduction applies: 10 − 2 − 3 − 3 − 1 =
		// 1.
		setLimitTime(activity, 59);
		fill(activity, "旅顺");
		assertEquals("1", text(activity, R.id.scoreTv));
		assertEquals(1, puzzleRows("select score from puzzle where _id = 1").getInt(0));
	}

	@Test
	public void nextRiddle() {
		MainActivity activity = launch();
		click(activity, R.id.remindBtn1);
		fill(activity, "旅顺");
		click(activity, R.id.nextBtn);
		assertEquals("2/100", text(activity, R.id.passedCountTv));
		assertEquals("风平浪静", text(activity, R.id.questionTv));
		// Moving on hides the previous puzzle's hint, the next button, the verdict icon and the ad
		// container.
		for (int id : new int[] { R.id.remind1Tv, R.id.remindBtn2, R.id.nextBtn, R.id.isCorrectIv,
				R.id.adBannerContainer }) {
			assertVisible(activity, id, false);
		}

		// 再答对一题，横幅仍只有一个
		fill(activity, "宁波");
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adBannerContainer)).getChildCount());
	}

	@Test
	public void clock() throws InterruptedException {
		MainActivity activity = launch();
		// Idling first puts any pending clock update on screen before it is read.
		shadowOf(getMainLooper()).idle();
		String before = text(activity, R.id.leftTimeTv);
		// Waits for the display to drop by one second; for example, "98秒" leads to waiting for
		// "97秒".
		waitFor(activity, String.valueOf(Integer.parseInt(before.replace("秒", "")) - 1) + "秒");

		// Setting 61 makes the next tick show 60, the tick that triggers the time-limit sound; the
		// extra idle runs any posted work before the sound is checked.
		setLimitTime(activity, 61);
		waitFor(activity, "60秒");
		shadowOf(getMainLooper()).idle();
		assertTrue(played(activity, R.raw.time_limit));
	}

	@Test
	public void resume() {
		MainActivity activity = launch();
		click(activity, R.id.remindBtn1);
		fill(activity, "旅顺");

		// A second launch reads the saved progress: puzzle 2, score 10 − 2 = 8 after hint 1, and
		// 49 uses left in the hint button's label.
		MainActivity again = launch();
		assertEquals("2/100", text(again, R.id.passedCountTv));
		assertEquals("8", text(again, R.id.scoreTv));
		assertEquals("给点提示(还有 49 次)", text(again, R.id.remindBtn1));
	}

	@Test
	public void replay() {
		MainActivity activity = launch();
		click(activity, R.id.remindBtn1);
		fill(activity, "旅顺");
		click(activity, R.id.nextBtn);
		click(activity, R.id.remindBtn1);

		click(activity, R.id.rePlayIv);
		// Declining the replay dialog keeps the progress unchanged.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2/100", text(activity, R.id.passedCountTv));
		assertEquals("8", text(activity, R.id.scoreTv));

		click(activity, R.id.rePlayIv);
		// Confirming resets the stored passed count to 0 and the hint uses and minTime to their
		// starting values.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1/100", text(activity, R.id.passedCountTv));
		assertEquals("0", text(activity, R.id.scoreTv));
		assertEquals("0", Utils.getSharedPreStore(activity, "passedCount"));
		assertEquals("50", Utils.getSharedPreStore(activity, "remind1Time"));
		assertEquals("100", Utils.getSharedPreStore(activity, "minTime"));
		// 重玩后提示收起、按钮可点，第一题照常计分
		assertVisible(activity, R.id.remind1Tv, false);
		assertVisible(activity, R.id.remindBtn2, false);
		assertTrue(activity.findViewById(R.id.remindBtn1).isClickable());
		fill(activity, "旅顺");
		assertEquals("10", text(activity, R.id.scoreTv));
	}

	@Test
	public void lastRiddle() {
		// Storing passedCount 99 before launch opens the last of the 100 puzzles.
		MainActivity activity = launch("passedCount", "99");
		assertEquals("100/100", text(activity, R.id.passedCountTv));
		fill(activity, "巴尔");

		assertEquals("您是高手，通关了", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您已通关", shadowOf(dialog).getTitle());
		String figures = shadowOf(dialog).getMessage().toString();
		// The finish dialog lists the total score, then the number of times hint 1 was used, then
		// the total answer time.
		assertTrue(figures, figures.startsWith("总得分:10\n查看提示1次数:0\n"));
		assertTrue(figures, figures.contains("总回答时间:"));
		assertVisible(activity, R.id.nextBtn, false);

		// Confirming the finish dialog starts again from puzzle 1, and a right answer there still
		// scores.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1/100", text(activity, R.id.passedCountTv));
		fill(activity, "旅顺");
		assertEquals("10", text(activity, R.id.scoreTv));
	}

	@Test
	public void help() {
		MainActivity activity = launch();
		click(activity, R.id.helpIv);
		// The help button starts HelpActivity with a SOURCE extra of MAIN.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("MAIN", intent.getStringExtra("SOURCE"));

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// The first child of the help layout must be a TextView whose rules mention the 100-second
		// limit.
		TextView rules = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(rules.getText().toString().contains("100秒"));
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	@Test
	public void exit() {
		MainActivity activity = launch();
		// The first back press is consumed and only shows a toast, so the activity keeps running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	private static MainActivity launch() {
		return launch(null, null);
	}

	/** 启动 MainActivity,可先在缓存中存一个值 */
	private static MainActivity launch(String key, String value) {
		if (key != null) {
			Utils.putSharedPreStore(RuntimeEnvironment.getApplication(), key, value);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Opens a new helper on the test application and moves to the first row, so callers read that
	 * row's columns directly; every query here returns a single row.
	 */
	private static Cursor puzzleRows(String sql) {
		Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication())
				.getReadableDatabase().rawQuery(sql, null);
		cursor.moveToFirst();
		return cursor;
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GridView grid(MainActivity activity, int id) {
		return activity.findViewById(id);
	}

	/**
	 * Grid items are maps, and the "word" entry holds the character in that cell; an unfilled
	 * answer cell holds an empty string.
	 */
	private static String cell(MainActivity activity, int gridId, int position) {
		return (String) ((Map<?, ?>) grid(activity, gridId).getItemAtPosition(position)).get("word");
	}

	/**
	 * Returns the first choice cell that shows word, or -1 when no cell does.
	 */
	private static int position(MainActivity activity, String word) {
		for (int i = 0; i < grid(activity, R.id.chooseAnswerGridView).getCount(); i++) {
			if (cell(activity, R.id.chooseAnswerGridView, i).equals(word)) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(MainActivity activity, String word) {
		// performItemClick with a null view calls the grid's item-click listener directly for that
		// position.
		grid(activity, R.id.chooseAnswerGridView).performItemClick(null, position(activity, word), 0);
	}

	/**
	 * Taps each character in order, and each tap fills the first empty answer cell.
	 */
	private static void fill(MainActivity activity, String answer) {
		for (int i = 0; i < answer.length(); i++) {
			tap(activity, answer.substring(i, i + 1));
		}
	}

	/**
	 * Idling the main looper after the click runs anything the click posted, so the screen is up
	 * to date before the test checks it.
	 */
	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Acts on the alert dialog shown most recently.
	 */
	private static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void assertVisible(MainActivity activity, int id, boolean visible) {
		assertEquals(visible, activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	/** 音效是否播放过 */
	private static boolean played(MainActivity activity, int rawId) {
		// Reads the activity's private gameSound field and then its soundPool by reflection, so
		// renaming either field breaks these checks; Robolectric's shadow records which raw
		// resources were played.
		SoundPool soundPool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "gameSound"), "soundPool");
		return shadowOf(soundPool).wasResourcePlayed(rawId);
	}

	/** 改变计时线程所用的剩余时间 */
	private static void setLimitTime(MainActivity activity, int seconds) {
		// Writes the activity's private limitTime field, so the next tick counts down from this
		// value.
		ReflectionHelpers.setField(activity, "limitTime", seconds);
	}

	/** 等计时线程的下一次计时显示在屏幕上,最多 3 秒 */
	private static void waitFor(MainActivity activity, String leftTime) throws InterruptedException {
		// Polls up to 60 times at 50 ms intervals and idles the main looper each time, so the
		// timer's posted text update can land; if the text never appears, the assert reports the
		// last value shown.
		for (int i = 0; i < 60 && !text(activity, R.id.leftTimeTv).equals(leftTime); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(leftTime, text(activity, R.id.leftTimeTv));
	}
}
