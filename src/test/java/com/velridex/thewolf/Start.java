/*
 * Launches MainActivity fully under Robolectric and prints what the first screen shows: puzzle
 * count, score, time left, the question and every word offered in the choice grid. It asserts
 * nothing and only reports the starting state.
 */
package com.velridex.thewolf;

import android.widget.GridView;
import android.widget.TextView;

import java.util.Map;

import com.velridex.thewolf.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动游戏:在 Robolectric 中完整启动 MainActivity,打印屏幕所示
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView choose = activity.findViewById(R.id.chooseAnswerGridView);
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < choose.getCount(); i++) {
			// Each grid item is a map whose "word" entry holds the character shown in that cell.
			words.append(((Map<?, ?>) choose.getItemAtPosition(i)).get("word")).append(' ');
		}
		System.out.println("谜题 " + text(activity, R.id.passedCountTv) + "  得分 "
				+ text(activity, R.id.scoreTv) + "  剩余 " + text(activity, R.id.leftTimeTv)
				+ "\n谜面: " + text(activity, R.id.questionTv) + "\n待选: " + words);
	}

	/**
	 * Casts the found view to TextView, so id must name one.
	 */
	private static CharSequence text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
