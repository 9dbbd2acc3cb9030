/*
 * Runs a single-screen character-riddle game. On creation it seeds the puzzle table if it is
 * empty, loads every puzzle into memory, then shows the puzzle at the saved progress index.
 * Players tap candidate characters to fill answer slots, and every fill calls correctCheck; a
 * complete, correct answer scores the puzzle, writes the score back to the database, and saves
 * progress, totals and timing statistics to shared preferences. A Timer task counts down the time
 * for each puzzle on a background thread and hands UI work to the main-thread handler. Hint and
 * answer buttons spend persisted counters, and loadQuestion rebuilds all persisted values each
 * time a puzzle is shown.
 */
package com.velridex.thewolf.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.thewolf.R;
import com.velridex.thewolf.db.DatabaseHelper;
import com.velridex.thewolf.db.PuzzleInitData;
import com.velridex.thewolf.pojo.Puzzle;
import com.velridex.thewolf.sound.GameSound;
import com.velridex.thewolf.util.Utils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

	/**
	 * The helper is kept so onDestroy can close it; db is reassigned by each query or update
	 * method and holds whichever database object was obtained last.
	 */
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;
	
	private TextView scoreTv;
	private TextView leftTimeTv;
	private TextView passedCountTv;
	private TextView questionTv;
	private TextView remind1Tv;
	private TextView remind2Tv;
	private TextView answerTv;
	
	private GridView answerGridView;
	private GridView chooseAnswerGridView;
	private SimpleAdapter answerSimpleAdapter;
	private SimpleAdapter chooseSimpleAdapter;
	/**
	 * All puzzles in _id order; passedCount also serves as the index of the current puzzle in this
	 * list.
	 */
	private List<Puzzle> listItems = new ArrayList<Puzzle>();
	/**
	 * Each distinct character that appears in any puzzle answer, built once in queryQuestion and
	 * used as the pool for choice characters.
	 */
	List<String> allWordList = new ArrayList<String>();
	/**
	 * Backing list for the choice grid; each map holds one character under the key "word", the key
	 * both adapters bind to their text view.
	 */
	List<Map<String, String>> chooseWordItems = new ArrayList<Map<String, String>>();
	/**
	 * One map per answer slot; an empty string under "word" marks an unfilled slot, and
	 * correctCheck joins these in slot order.
	 */
	List<Map<String, String>> selectedWordItems = new ArrayList<Map<String, String>>();
	
	private GameSound gameSound;
	private Button remindBtn1;
	private Button remindBtn2;
	private Button nextBtn;
	private Button answerBtn;
	private ImageView imgRemindIv;
	private ImageView isCorrectIv;
	private ImageView rePlayIv;
	private ImageView helpIv;
	
	/**
	 * A single Timer thread runs every MyTask; loadQuestion cancels the previous task before
	 * scheduling a new one, so only one countdown decrements limitTime at a time.
	 */
	private Timer mTimer = new Timer();
	private MyTask myTask = null;
	private Animation shakeAnimation;
	private ScrollView scrollView; 
	
	private int initLimitTime = 100;		//总限制时间
	private int initRemind1Time = 50;	//提示1总次数
	private int initRemind2Time = 30;	//提示2总次数
	private int initAnswerTime = 15;	//查看答案总次数
 
	private int initScore = 10;						//每个谜语的默认得分
	private int glbScore = 0;						//总得分
	
	private int passedCount = 0;		//已通过的个数
	
	private int chooseWordCount = 20;	//每个谜题待选项个数,一般为20个
	private int limitTime = initLimitTime;				//每个谜题实际限制时间
	private int remind1Time = initRemind1Time;	//提示1实际次数
	private int remind2Time = initRemind2Time;	//提示2实际次数
	private int answerTime = initAnswerTime;	//查看答案实际次数
	
	private boolean isCalculationTime = true;	//是否计算答题时间
	private boolean remindBtn1IsClick = false;	//本题是否使用了提示1
	private boolean remindBtn2IsClick = false;	//本题是否使用了提示2
	private boolean answerBtnIsClick = false;	//本题是否查看了答案
	
	private Puzzle currPuzzle = null;
	private ViewGroup adBannerContainer;
	private BannerView bannerView;
	
	/**
	 * Bridges MyTask, which runs on the Timer thread, to the main thread: what 1 refreshes the
	 * remaining-time label and what 2 plays the time warning, so the Timer thread itself never
	 * touches views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				leftTimeTv.setText(limitTime + "秒");
				break;
			case 2:
				gameSound.playTimeLimit();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// initData must run before queryQuestion so the table is seeded before it is read, and
		// initViews must run before loadQuestion because loadQuestion fills the views and notifies
		// the adapters created there.
		dbHelper = new DatabaseHelper(this);
		initData();
		queryQuestion();
		initViews();
		loadQuestion();
		
		gameSound = new GameSound(this);
	}

	private void initViews() {
		scoreTv = (TextView) findViewById(R.id.scoreTv);
		passedCountTv = (TextView) findViewById(R.id.passedCountTv);
		leftTimeTv = (TextView) findViewById(R.id.leftTimeTv);
		questionTv = (TextView) findViewById(R.id.questionTv);
		remind1Tv = (TextView) findViewById(R.id.remind1Tv);
		remind2Tv = (TextView) findViewById(R.id.remind2Tv);
		answerTv = (TextView) findViewById(R.id.answerTv);
		answerGridView = (GridView) findViewById(R.id.answerGridView);
		chooseAnswerGridView = (GridView) findViewById(R.id.chooseAnswerGridView);
		
		remindBtn1 = (Button) findViewById(R.id.remindBtn1);
		remindBtn2 = (Button) findViewById(R.id.remindBtn2);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		answerBtn = (Button) findViewById(R.id.answerBtn);
		
		imgRemindIv = (ImageView) findViewById(R.id.imgRemindIv);
		isCorrectIv = (ImageView) findViewById(R.id.isCorrectIv);
		rePlayIv = (ImageView) findViewById(R.id.rePlayIv);
		helpIv = (ImageView) findViewById(R.id.helpIv);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		adBannerContainer = (ViewGroup)this.findViewById(R.id.adBannerContainer);
		
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		
		ClickListener clickListener = new ClickListener();
        remindBtn1.setOnClickListener(clickListener);
        remindBtn2.setOnClickListener(clickListener);
        nextBtn.setOnClickListener(clickListener);
        answerBtn.setOnClickListener(clickListener);
        isCorrectIv.setOnClickListener(clickListener);
        rePlayIv.setOnClickListener(clickListener);
        helpIv.setOnClickListener(clickListener);
		
        chooseSimpleAdapter = new SimpleAdapter(this, chooseWordItems,
        		R.layout.gridview_choose_cell, new String[] { "word" },
        		new int[] { R.id.chooseWordTv });
        chooseAnswerGridView.setAdapter(chooseSimpleAdapter);
        // Tapping a choice copies its character into the first empty answer slot from the left,
        // then checks the answer; if every slot is already filled, nothing changes beyond the
        // selection sound. The tapped cell stays in the choice grid, so a character can be used
        // more than once.
        chooseAnswerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gameSound.playSelected();
				
				Map<String, String> map = chooseWordItems.get(position);
				
				for (int i = 0; i < selectedWordItems.size(); i++) {
					Map<String, String> selectdMap = selectedWordItems.get(i);
					String word = selectdMap.get("word").toString();
					if (word.equals("")) {
						selectdMap.put("word", map.get("word"));
						answerSimpleAdapter.notifyDataSetChanged();
						correctCheck();
						break;
					}
				}
			}
		});
        
        answerSimpleAdapter = new SimpleAdapter(this, selectedWordItems,
        		R.layout.gridview_answer_cell, new String[] { "word" },
        		new int[] { R.id.answerWordTv });
        answerGridView.setAdapter(answerSimpleAdapter);
        // Tapping an answer slot empties it so the player can replace that character; no check
        // runs here, because an answer with a blank slot cannot match.
        answerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedWordItems.get(position).put("word", "");
				answerSimpleAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 读取缓存中的闯关进度，并加载当前题目
	 */
	private void loadQuestion() {
		//总得分
		String score = Utils.getSharedPreStore(this, "score");
		// Runs for the first puzzle and after each Next or replay, and rereads every persisted
		// value, so the in-memory counters follow whatever was last written to preferences. A
		// missing key falls back to 0 for score and progress, and to the current counter value for
		// the hint and answer allowances.
		if (score == null) {
			score = "0";
		}
		glbScore = Integer.parseInt(score);
		//已闯关的数量
		String dbPassedCount = Utils.getSharedPreStore(this, "passedCount");
		if (dbPassedCount == null) {
			dbPassedCount = "0";
		}
		passedCount = Integer.parseInt(dbPassedCount);
		//查看提示1剩余次数
		String dbRemind1Time = Utils.getSharedPreStore(this, "remind1Time");
		if (dbRemind1Time == null) {
			dbRemind1Time = String.valueOf(remind1Time);
		}
		remind1Time = Integer.parseInt(dbRemind1Time);
		//查看提示2剩余次数
		String dbRemind2Time = Utils.getSharedPreStore(this, "remind2Time");
		if (dbRemind2Time == null) {
			dbRemind2Time = String.valueOf(remind2Time);
		}
		remind2Time = Integer.parseInt(dbRemind2Time);
		//查看答案实剩余次数
		String dbAnswerTime = Utils.getSharedPreStore(this, "answerTime");
		if (dbAnswerTime == null) {
			dbAnswerTime = String.valueOf(answerTime);
		}
		answerTime = Integer.parseInt(dbAnswerTime);
		
		remindBtn1.setText("给点提示(还有 " + remind1Time + " 次)");
		remindBtn2.setText("猜不出,多点提示(还有 " + remind2Time + " 次)");
		answerBtn.setText("太难了,赐我答案吧(还有 " + answerTime + " 次)");
		isCorrectIv.setVisibility(View.GONE);
		
		//每个谜题实际限制时间
		limitTime = initLimitTime;
		scoreTv.setText(String.valueOf(glbScore));	//总得分
		// Shows the current puzzle's position counting from 1, e.g. 3/50 after two puzzles are
		// passed in a list of 50.
		passedCountTv.setText((passedCount + 1) + "/" + listItems.size());	//已通过数量
		leftTimeTv.setText(limitTime + "秒");	//剩余时间
		
		// passedCount is used directly as the list index, so the saved progress value selects
		// which puzzle appears.
		currPuzzle = listItems.get(passedCount);	//当前谜题
		questionTv.setText(currPuzzle.getQuestion());	//谜面
		
		int answerLength = currPuzzle.getAnswer().length();
		selectedWordItems.clear();
		// One empty slot per answer character, and the grid gets that many columns so the slots
		// sit on one row; a 4-character answer yields four empty cells in four columns.
		for (int i = 0; i < answerLength; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("word", "");
			selectedWordItems.add(map);
		}
		answerGridView.setNumColumns(answerLength);	//动态设置列数
		answerSimpleAdapter.notifyDataSetChanged();
		
		chooseWordItems.clear();
		// When the whole pool has fewer than 20 distinct characters, every pool character is
		// offered; the current answer's characters are among them because the pool was built from
		// all answers.
		if (allWordList.size() < chooseWordCount) {
			for (int i = 0; i < allWordList.size(); i++) {
				Map<String, String> wordMap = new HashMap<String, String>();
				String word = allWordList.get(i);
				wordMap.put("word", word);
				chooseWordItems.add(wordMap);
			}
		} else {
			int answerSize = currPuzzle.getAnswer().length();
			int size = allWordList.size();
			Random r = new Random();
			
			// Otherwise, choice characters are drawn with replacement, so they can repeat or
			// coincide with answer characters. For a 4-character answer, 16 random pool characters
			// are added first.
			for (int i = 0; i < chooseWordCount - answerSize; i++) {
				Map<String, String> wordMap = new HashMap<String, String>();
				int random = r.nextInt(size);
				String word = allWordList.get(random);
				wordMap.put("word", word);
				chooseWordItems.add(wordMap);
			}
			
			// Each answer character is then inserted at a random index bounded by 20 - (answerSize
			// + i); with answerSize 4, the first goes into 0..15 of a 16-item list and the fourth
			// into 0..12, giving a final list of exactly 20.
			for (int i = 0; i < answerSize; i++) {
				Map<String, String> wordMap = new HashMap<String, String>();
				String word = currPuzzle.getAnswer().substring(i, i + 1);
				wordMap.put("word", word);
				int random = r.nextInt(chooseWordCount - (answerSize + i));
				chooseWordItems.add(random, wordMap);
			}
		}
		
		chooseSimpleAdapter.notifyDataSetChanged();
		
		//计时线程,用于计算剩余回答时间
		if (myTask != null) {
			myTask.cancel();
		}
		
		myTask = new MyTask();
		mTimer.schedule(myTask, 0, 1000);
	}
	
	/**
	 * 计时线程,用于计算剩余回答时间
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			try {
				// Runs once per second on the Timer thread; the guard stops limitTime at 0 and
				// never takes it below.
				if (limitTime > 0) {
					limitTime--;
					handler.sendEmptyMessage(1);
				}
				//在剩余60秒时，每30秒发声提醒
				if (limitTime > 0 && limitTime <= 60 && limitTime % 30 == 0) {
					// With limitTime counting down from 100, the condition holds only at 60 and
					// 30, so the warning plays at most twice per puzzle.
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从数据库取到所有数据到内存中
	 */
	private void queryQuestion() {
		// Reads every puzzle row into listItems and collects answer characters in the same pass;
		// wordMap acts as a set, so each character appears once in allWordList, in HashMap key
		// order rather than puzzle order.
		db = dbHelper.getReadableDatabase();
		
		String querySql = "select * from puzzle order by _id asc";
		Cursor cursor = db.rawQuery(querySql, null);
		
		
		Map<String, String> wordMap = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String question = cursor.getString(cursor.getColumnIndex("question"));
			String answer = cursor.getString(cursor.getColumnIndex("answer"));
			String imgRemind = cursor.getString(cursor.getColumnIndex("img_remind"));
			String remind1 = cursor.getString(cursor.getColumnIndex("remind1"));
			String remind2 = cursor.getString(cursor.getColumnIndex("remind2"));
			int score = cursor.getInt(cursor.getColumnIndex("score"));
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			
			Puzzle puzzle = new Puzzle();
			puzzle.setId(id);
			puzzle.setQuestion(question);
			puzzle.setAnswer(answer);
			puzzle.setImgRemind(imgRemind);
			puzzle.setRemind1(remind1);
			puzzle.setRemind2(remind2);
			puzzle.setScore(score);
			puzzle.setState(state);
			
			listItems.add(puzzle);
			
			// Characters are split one UTF-16 unit at a time with substring(i, i + 1), the same
			// split loadQuestion uses for answer slots and choices.
			for (int i = 0; i < answer.length(); i++) {
				String word = answer.substring(i, i + 1);
				wordMap.put(word, word);
			}
		}
		
		cursor.close();
		
		for (String key : wordMap.keySet()) {
			allWordList.add(key);
		}
	}
	
	/** 
     * 更新该题得分和状态到数据库 
     */  
    private void updateScore(int id, int score, int state) {  
        // Stores the points earned and state 1 for the solved puzzle; correctCheck reaches this
        // once per solve because it clears isCalculationTime right afterwards.
        db = dbHelper.getWritableDatabase();  
        
        String sql = "Update puzzle set score = " + score  
                + ",state = " + state 
                + " where _id = " + id; 
        
        db.execSQL(sql);
    }  
	
	/** 
	 * 访问数据库，若题库为空则写入初始数据 
	 */
	private void initData() {
		// Counts rows first and seeds only when the table is empty, so stored scores and states
		// survive restarts. The inserts run in one transaction, marked successful before
		// endTransaction commits it.
		db = dbHelper.getWritableDatabase();

		String sqlCount = "select count(*) from puzzle";

		Cursor cursor = db.rawQuery(sqlCount, null);

		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		
		if (count == 0) {
			db.beginTransaction();

			List<String> sqlList = PuzzleInitData.getInitSqlList();

			for (int i = 0; i < sqlList.size(); i++) {
				String sql = sqlList.get(i);
				db.execSQL(sql);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Closes the last database object and the helper when the activity is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Handles every button and image on the screen, then scrolls to the bottom after any click so
	 * newly revealed hints, the answer or the Next button are in view.
	 */
	private final class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rePlayIv:
				showReplayDialog();
				break;
			case R.id.helpIv:
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("SOURCE", "MAIN");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.remindBtn1:
				// Made unclickable so this hint can be taken once per puzzle; the Next branch
				// restores it. The second hint button is revealed even when no allowance remains.
				remindBtn1.setClickable(false);
				boolean haveTime = checkRemind1Time();
				if (haveTime) {
					remind1Tv.setText(currPuzzle.getRemind1());
					remindBtn1IsClick = true;
					remind1Tv.setVisibility(View.VISIBLE);
					gameSound.playRemind();
				}

				remindBtn2.setVisibility(View.VISIBLE);
				break;
			case R.id.remindBtn2:
				remindBtn2.setClickable(false);
				boolean haveTime2 = checkRemind2Time();
				if (haveTime2) {
					remind2Tv.setText(currPuzzle.getRemind2());
					remind2Tv.setVisibility(View.VISIBLE);

					// The image hint is shown only when the puzzle names an asset file, and
					// remindBtn2IsClick is set only in that case, so the second-hint deduction
					// applies only to puzzles with an image.
					if (currPuzzle.getImgRemind() != null
							&& !currPuzzle.getImgRemind().trim().equals("")) {
						Bitmap bitmap = Utils.getImageFromAssetsFile(
								MainActivity.this, currPuzzle.getImgRemind());
						imgRemindIv.setImageBitmap(bitmap);
						imgRemindIv.setVisibility(View.VISIBLE);
						remindBtn2IsClick = true;
						gameSound.playRemind();
					}
				}
				answerBtn.setVisibility(View.VISIBLE);
				break;
			case R.id.answerBtn:
				answerBtn.setClickable(false);
				boolean haveTime3 = checkAnswerTime();
				if (haveTime3) {
					answerTv.setText(currPuzzle.getAnswer());
					answerTv.setVisibility(View.VISIBLE);
					answerBtnIsClick = true;
					gameSound.playRemind();
				}
				break;
			case R.id.isCorrectIv:
				// The right/wrong mark doubles as a reset: tapping it clears every slot so the
				// answer can be refilled from scratch.
				for (int i = 0; i < selectedWordItems.size(); i++) {
					selectedWordItems.get(i).put("word", "");
				}
				answerSimpleAdapter.notifyDataSetChanged();
				break;
			case R.id.nextBtn:
				// loadQuestion runs first and rereads progress, so it shows the puzzle whose index
				// correctCheck saved; the steps after it return the screen and the flags for each
				// puzzle to their starting state.
				loadQuestion();
				imgRemindIv.setVisibility(View.GONE);
				remind1Tv.setVisibility(View.GONE);
				remindBtn2.setVisibility(View.GONE);
				remind2Tv.setVisibility(View.GONE);
				nextBtn.setVisibility(View.GONE);
				answerBtn.setVisibility(View.GONE);
				answerTv.setVisibility(View.GONE);
				isCorrectIv.setVisibility(View.GONE);
				adBannerContainer.setVisibility(View.GONE);
				remindBtn1.setClickable(true);
				remindBtn2.setClickable(true);
				answerBtn.setClickable(true);
				isCalculationTime = true;
				remindBtn1IsClick = false;
				remindBtn2IsClick = false;
				answerBtnIsClick = false;
				gameSound.playNext();
				break;
			}
			
			fullScroll();
		}
	}
	
	/** 
     * 自动 滚动到底部 
     */  
	private void fullScroll() {
		// Posted to the main-thread handler, so the scroll runs after the click handler returns
		// rather than in the middle of it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	
	/**
	 * 检验“给点提示”次数
	 */
	private boolean checkRemind1Time() {
		// Spends one first-hint use: it decrements and stores the counter and refreshes the button
		// label; with 0 left it returns false and changes nothing. The two check methods below
		// follow the same pattern for their own counters.
		boolean haveTime = true;

		if (remind1Time > 0) {
			remind1Time--;
			Utils.putSharedPreStore(this, "remind1Time",
					String.valueOf(remind1Time));
			remindBtn1.setText("给点提示(还有 " + remind1Time + " 次)");
		} else {
			haveTime = false;
		}

		return haveTime;
	}

	/**
	 * 检验“多点提示”次数
	 */
	private boolean checkRemind2Time() {
		boolean haveTime = true;

		if (remind2Time > 0) {
			remind2Time--;
			Utils.putSharedPreStore(this, "remind2Time",
					String.valueOf(remind2Time));
			remindBtn2.setText("猜不出,多点提示(还有 " + remind2Time + " 次)");
		} else {
			haveTime = false;
		}

		return haveTime;
	}

	/**
	 * 检验“查看答案”次数
	 */
	private boolean checkAnswerTime() {
		boolean haveTime = true;

		if (answerTime > 0) {
			answerTime--;
			Utils.putSharedPreStore(this, "answerTime",
					String.valueOf(answerTime));
			answerBtn.setText("太难了,赐我答案吧(还有 " + answerTime + " 次)");
		} else {
			haveTime = false;
		}

		return haveTime;
	}

	/**
	 * 校验所填答案是否正确，正确则计算得分
	 */
	private boolean correctCheck() {
		// Joins the slots into one string; empty slots add nothing, so for a 4-character answer
		// with one slot blank the string has 3 characters and neither branch below runs.
		boolean isCorrect = false;
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selectedWordItems.size(); i++) {
			sb.append(selectedWordItems.get(i).get("word"));
		}
		
		if (sb.toString().equals(currPuzzle.getAnswer())) {
			isCorrect = true;
		} else {
			isCorrect = false;
		}
			
		// isCalculationTime prevents a second scoring of the same puzzle if the slots are cleared
		// and refilled after a correct answer.
		if (isCorrect && isCalculationTime) {
			// Statistics are recorded before the task is cancelled and before calculationScore
			// runs; all of them read limitTime as the time left when the puzzle was solved.
			AnalysisStore();//分析结果，并保存到缓存
			
			myTask.cancel();
			
			updateScore(currPuzzle.getId(), calculationScore(), 1);
			
			scoreTv.setText(String.valueOf(glbScore));
			
			//保存总得分到缓存
			Utils.putSharedPreStore(this, "score", String.valueOf(glbScore));
			
			isCorrectIv.setImageResource(R.drawable.ic_right);
			isCorrectIv.setVisibility(ImageView.VISIBLE);
			
			//停止计算答题时间
			isCalculationTime = false;
			
			// Progress is stored as passedCount + 1, but the in-memory passedCount stays the same
			// until loadQuestion rereads it on Next. On the last puzzle, progress is not advanced
			// and the completion dialog opens instead.
			if (passedCount < listItems.size() - 1) {
				Utils.putSharedPreStore(this, "passedCount",
						String.valueOf(passedCount + 1));
				nextBtn.setVisibility(View.VISIBLE);
				gameSound.playRight();
			} else {
				Toast.makeText(this, "您是高手，通关了", Toast.LENGTH_SHORT).show();
				
				nextBtn.setVisibility(View.GONE);
				gameSound.playComplete();
				showPassedDialog();
			}
			
			loadBannerAdGDT();
		} else if (!isCorrect && sb.toString().length() == currPuzzle.getAnswer().length()){
			//答案错误，抖动答案区，显示错误图片并播放错误声音
			answerGridView.startAnimation(shakeAnimation);
			
			// Wrong is signalled only once every slot holds a character, that is, when the joined
			// length equals the answer length.
			isCorrectIv.setImageResource(R.drawable.ic_wrong);
			isCorrectIv.setVisibility(ImageView.VISIBLE);
			gameSound.playWorng();
		}
		
		return isCorrect;
	}
	
	/**
	 * 计算得分并累加到总得分(默认10,提示1减2，提示2减3，查看答案减3,剩余时间小于60秒 减1)
	 */
	private int calculationScore() {
		// Starts at 10 and subtracts for each aid used and for a late answer; e.g. first hint used
		// with 55 seconds left gives 10 - 2 - 1 = 7, and all deductions together give 1. The
		// result is also added to glbScore here, so each call adds to the total.
		int tScore = initScore;
		if (remindBtn1IsClick) {
			tScore -= 2;
		}
		if (remindBtn2IsClick) {
			tScore -= 3;
		}
		if (answerBtnIsClick) {
			tScore -= 3;
		}
		if (limitTime < 60) {	//剩余时间不足一分钟减一分
			tScore -= 1;
		}
		glbScore += tScore;
		
		return tScore;
	}
	
	/**
	 * 统计答题时间并保存到缓存
	 */
	private void AnalysisStore() {
		// All three updates derive the time spent as initLimitTime - limitTime, so they must run
		// before loadQuestion resets limitTime.
		spendTime();
		maxTime();
		minTime();
	}
	
	/** 累计闯关花费时间 */
	private void spendTime() {
		String dbSpendTime = Utils.getSharedPreStore(this, "spendTime");
		// Adds up time spent across puzzles; a solve with 73 seconds left adds 100 - 73 = 27.
		int spendTime = dbSpendTime == null ? 0 : Integer.parseInt(dbSpendTime);
		//单词谜底验证通过时，已花费的时间
		int tmpSpendTime = (initLimitTime - limitTime);
		spendTime += tmpSpendTime;
		Utils.putSharedPreStore(this, "spendTime",
				String.valueOf(spendTime));
	}

	/** 记录最长回答时间 */
	private void maxTime() {
		String dbMaxTime = Utils.getSharedPreStore(this, "maxTime");
		// A missing value starts at 0, so the first solve always sets the maximum.
		int maxTime = dbMaxTime == null ? 0 : Integer.parseInt(dbMaxTime);

		// 单词谜底验证通过时，已花费的时间
		int tmpMaxTime = initLimitTime - limitTime;
		if (tmpMaxTime > maxTime) {
			maxTime = tmpMaxTime;
		}

		Utils.putSharedPreStore(this, "maxTime",
				String.valueOf(maxTime));
	}

	/** 记录最短回答时间 */
	private void minTime() {
		String dbMinTime = Utils.getSharedPreStore(this, "minTime");
		// A missing minimum starts at initLimitTime, the largest possible time spent, so the first
		// solve's time always becomes the minimum.
		int minTime = dbMinTime == null ? initLimitTime : Integer
				.parseInt(dbMinTime);

		// 单词谜底验证通过时，已花费的时间
		int tmpMinTime = initLimitTime - limitTime;
		if (tmpMinTime < minTime) {
			minTime = tmpMinTime;
		}

		Utils.putSharedPreStore(this, "minTime",
				String.valueOf(minTime));
	}
		
	/**
	 * 分析闯关结果
	 */
	private String AnalysisResults() {
		// Builds the completion summary; hint and answer counts are measured from the initial
		// allowances, e.g. 50 - 47 = 3 first hints used.
		StringBuffer sb = new StringBuffer();
		sb.append("总得分:" + Utils.getSharedPreStore(this, "score") + "\n");
		sb.append("查看提示1次数:"
				+ (initRemind1Time - remind1Time) + "\n");
		sb.append("查看提示2次数:"
				+ (initRemind2Time - remind2Time) + "\n");
		sb.append("查看答案次数:"
				+ (initAnswerTime - answerTime) + "\n");
		sb.append("总回答时间:" + Utils.getSharedPreStore(this, "spendTime")
				+ "秒\n");
		sb.append("最长回答时间:" + Utils.getSharedPreStore(this, "maxTime") + "秒\n");
		sb.append("最短回答时间:" + Utils.getSharedPreStore(this, "minTime") + "秒\n");

		return sb.toString();
	}
	
	/**
	 * 设置数据为开始初始值
	 */
	private void replaySet() {
		// Writes the starting values to preferences first, because the simulated Next click calls
		// loadQuestion, which rebuilds every counter and the score from these stored values. The
		// minimum time restarts at initLimitTime to match minTime's fallback.
		Utils.putSharedPreStore(MainActivity.this, "score", "0");
		Utils.putSharedPreStore(MainActivity.this, "passedCount", "0");
		Utils.putSharedPreStore(MainActivity.this, "remind1Time",
				String.valueOf(initRemind1Time));
		Utils.putSharedPreStore(MainActivity.this, "remind2Time",
				String.valueOf(initRemind2Time));
		Utils.putSharedPreStore(MainActivity.this, "answerTime",
				String.valueOf(initAnswerTime));
		Utils.putSharedPreStore(MainActivity.this, "spendTime", "0");
		Utils.putSharedPreStore(MainActivity.this, "maxTime", "0");
		Utils.putSharedPreStore(MainActivity.this, "minTime",
				String.valueOf(initLimitTime));

		nextBtn.performClick();	//同“下一题”：载入题目，收起提示，复位按钮和标记
	}
	
	/**
	 * 显示已通关的信息对话框
	 */
	protected void showPassedDialog() {
		// Not cancelable, so the player must choose a button; Replay resets all stored progress,
		// and Cancel leaves the finished state in place.
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("您已通关");
		builer.setIcon(R.drawable.ic_launcher);
		builer.setMessage(AnalysisResults());

		builer.setPositiveButton("重玩",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						replaySet();
						dialog.dismiss();
					}
				});

		builer.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builer.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 显示重玩的信息对话框
	 */
	protected void showReplayDialog() {
		// Same layout as the completion dialog, opened from the replay icon at any point in the
		// game.
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("重新开始");
		builer.setIcon(R.drawable.ic_launcher);
		builer.setMessage("我想取得更好的成绩，想重新开始玩?");

		builer.setPositiveButton("重玩",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						replaySet();
						dialog.dismiss();
					}
				});

		builer.setNegativeButton("继续",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builer.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	 
	/** 
     * 重写 连续按两次退出游戏 
     */  
    private long waitTime = 2000;  
    /**
     * touchTime holds the time of the last Back press; a second press within waitTime (2000 ms)
     * finishes the activity and ends the process, otherwise a toast is shown and the time is
     * recorded.
     */
    private long touchTime = 0;
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (event.getAction() == KeyEvent.ACTION_DOWN  
                && KeyEvent.KEYCODE_BACK == keyCode) {  
            long currentTime = System.currentTimeMillis();  
  
            if ((currentTime - touchTime) >= waitTime) {  
                Toast.makeText(this, "再按一次退出游戏",  
                        Toast.LENGTH_SHORT).show();  
                touchTime = currentTime;  
            } else {  
            	finish();
            	System.exit(0);
            }  
            // The Back event is consumed in both cases, so the default handling never closes the
            // activity on the first press.
            return true;  
        }
      
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Replaces any earlier banner in the container with a new one, requests an ad and makes the
     * container visible. It is called after each correct answer, and the Next branch hides the
     * container again. The listener only logs whether an ad arrived.
     */
    private void loadBannerAdGDT() {
		bannerView = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
		// 设置广告轮播时间
		bannerView.setRefresh(30);
		bannerView.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + arg0);
			}
			
			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}
		});
		/* 发起广告请求，收到广告数据后会展示数据	*/
		adBannerContainer.removeAllViews();
		adBannerContainer.addView(bannerView);
		bannerView.loadAD();
		adBannerContainer.setVisibility(View.VISIBLE);
	}
}
