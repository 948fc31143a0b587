/*
 * Shows the chapter list and opens the chosen chapter. The list is filled once when the view is
 * created. On each resume, and whenever the page becomes visible, the adapter is notified again so
 * the list redraws from current data. A click records a visit under the chapter's name, starts the
 * chapter screen with its id and finishes the host. The host must be a BaseAdActivity, because the
 * adapter, the statistics and the click handling all use the activity captured in onAttach.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.ChapterStickyListActivity;
import com.obremex.mathstricks.R;

import java.util.Random;

import game.GameUtils;

import adapters.ChapterListAdapter;
import data.ChapterRepository;
import stats.GameStatistic;
import model.Chapter;

public  class ChapterListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private int position;
    private ListView listView;
    private BaseAdapter chapterAdapter;
    private BaseAdActivity activity;


    private void setupAdapter(int position) {
        ChapterListAdapter adapter = new ChapterListAdapter(activity, ChapterRepository.getChapters(activity), false);
        chapterAdapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.requestFocus();
    }

    public static ChapterListFragment newInstance(int position) {
        ChapterListFragment f = new ChapterListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    // attach the hosting activity (BaseAdActivity expected)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseAdActivity) {
            activity = (BaseAdActivity) context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance; the no-argument
        // constructor alone leaves them null.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chapter_list, container, false);
        androidx.core.view.ViewCompat.setElevation(v, 50.0F);

        listView = (ListView) v.findViewById(R.id.chapter_list);

        // listView must be found first, because setupAdapter attaches the adapter and click
        // listener to it.
        loadRandomAdapter();

        return v;
    }

    private void loadRandomAdapter() {
        Random r = new Random();
        int choice = r.nextInt(5);
        setupAdapter(choice);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, so the list is refreshed only once the view
        // exists.
        if (isVisibleToUser && listView != null) {
            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        if (listView == null || chapterAdapter == null) return;

        // Posting defers the refresh to a later message on the main thread, after the current
        // lifecycle call returns.
        new Handler().post(() -> {
            // Force adapter refresh
            listView.setOnItemClickListener(null);
            listView.setOnItemClickListener(this);

            // Notify data changes
            chapterAdapter.notifyDataSetChanged();

            // Force layout refresh
            listView.invalidate();
        });
    }



    public void recordChapterVisit(int chapterId) {
        GameStatistic g = new GameStatistic(activity);
        g.record(( GameUtils.getChapterInfo(chapterId,activity)).getName());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the Chapter from the adapter at the clicked row and passes on its id, not the row
        // index, to the next screen.
        int selectedChapter = ((Chapter) parent.getAdapter().getItem(position)).getId();
        Intent i = new Intent(activity, ChapterStickyListActivity.class);
        Bundle b = new Bundle();
        b.putInt("chapterId", selectedChapter);
        i.putExtras(b);
        recordChapterVisit(selectedChapter);
        startActivity(i);

        // Because the host is finished, Back from the chapter screen does not return here.
        activity.finish();
    }

    public ChapterListFragment() {
    }
}
