/*
 * Holds one riddle as a row of the puzzle table: the question, its answer, two text hints, the
 * name of an image hint in assets, the points scored and a solved flag.
 */
package com.velridex.thewolf.pojo;

/**
 * 谜题
 * 
 */
public class Puzzle {

	/**
	 * Mirrors the _id column, which SQLite autoincrements on insert.
	 */
	private int id;
	private String question;	//谜面
	private String answer;		//谜底
	private String imgRemind;	//图片提示(assets 中的文件名)
	private String remind1;		//提示1
	private String remind2;		//提示2
	private int score;			//该题得分
	private int state;			//状态,1 为已答对

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getImgRemind() {
		return imgRemind;
	}

	public void setImgRemind(String imgRemind) {
		this.imgRemind = imgRemind;
	}

	public String getRemind1() {
		return remind1;
	}

	public void setRemind1(String remind1) {
		this.remind1 = remind1;
	}

	public String getRemind2() {
		return remind2;
	}

	public void setRemind2(String remind2) {
		this.remind2 = remind2;
	}

	/**
	 * Score and state have setters only; the tests read them back from the puzzle table.
	 */
	public void setScore(int score) {
		this.score = score;
	}

	public void setState(int state) {
		this.state = state;
	}
}
