/*
 * Shows the help screen by inflating the activity_help layout when the activity is created; it
 * holds no logic of its own.
 */
package com.velridex.thewolf.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velridex.thewolf.R;

/**
 * 帮助:游戏玩法
 * 
 */
public class HelpActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
