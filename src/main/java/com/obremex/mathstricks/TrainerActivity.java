/*
 * Lists one chapter's items: it reads chapterId and headerPos from the launching intent, builds
 * the list with ChapterItemsLoader from the mathstricklist array, and shows it through
 * ChapterListAdapter, using chapterId as the string resource for the action bar and header titles.
 */
package com.obremex.mathstricks;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import adapters.ChapterListAdapter;

import loaders.ChapterItemsLoader;

public class TrainerActivity extends AppCompatActivity {

	private ListView chapterList;
	private TextView titleView, subtitleView;
	private AppCompatActivity activity;
	private Bundle extras;
	private Context appContext = null;
	/**
	 * Defaults are -1 and 1 when the intent has no extras; when extras exist, a missing key reads
	 * as 0 from getInt.
	 */
	private int chapterId = -1;
	private int headerPos = 1;

	private ArrayList loadChapterItems() {

		ChapterItemsLoader loader = new ChapterItemsLoader(this, R.array.mathstricklist, headerPos);
		return loader.getItems();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainer);
		appContext = getApplicationContext();
		activity = this;
		extras = getIntent().getExtras();
		if (extras != null) {

			chapterId = extras.getInt("chapterId");
			headerPos = extras.getInt("headerPos");
		}
		titleView = (TextView) findViewById(R.id.textViewTitle);
		subtitleView = (TextView) findViewById(R.id.textViewSubtitle);

		ArrayList trainerlist = loadChapterItems();

		chapterList = (ListView) findViewById(R.id.list_view);
		ChapterListAdapter adapter = new ChapterListAdapter(activity, chapterId, trainerlist);
		chapterList.setAdapter(adapter);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(chapterId);
		titleView.setText(appContext.getString(chapterId));

	}





}
