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

import androidx.fragment.app.f_2;

import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.ChapterStickyListActivity;
import com.obremex.mathstricks.R;

import java.util.Random;

import games.GameUtils;

import adapters.ChapterListAdapter;
import data.ChapterRepository;
import stats.GameStatistic;
import model.Chapter;

/**
 * Lists chapters. Tapping one records it in game statistics, opens that chapter's screen and
 * finishes the host activity.
 */
public  class ChapterListFragment extends f_2 implements AdapterView.OnItemClickListener {
    private int position;
    private ListView listView;
    private BaseAdapter chapterAdapter;
    private BaseAdActivity activity;


    private void setupAdapter(int position) {
        ChapterListAdapter adapter = new ChapterListAdapter(activity, ChapterRepository.getChapters(activity), false);
        // Kept in chapterAdapter so refreshList can notify it later.
        chapterAdapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.requestFocus();
    }

    /**
     * Position goes into the arguments bundle under "position", the key read back when the
     * fragment is created.
     */
    public static ChapterListFragment newInstance(int position) {
        ChapterListFragment f = new ChapterListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.K1(args);
        return f;
    }

    // attach the hosting activity (BaseAdActivity expected)
    @Override
    public void y0(Context context) {
        super.y0(context);
        if (context instanceof BaseAdActivity) {
            activity = (BaseAdActivity) context;
        }
    }


    @Override
    public void B0(Bundle savedInstanceState) {
        super.B0(savedInstanceState);
        position = B().getInt("position");
    }

    @Override
    public View F0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chapter_list, container, false);
        androidx.core.view.V_2.p0(v, 50.0F);

        listView = (ListView) v.findViewById(R.id.chapter_list);

        loadRandomAdapter();

        return v;
    }

    private void loadRandomAdapter() {
        Random r = new Random();
        int choice = r.nextInt(5);
        setupAdapter(choice);
    }

    @Override
    public void T1(boolean isVisibleToUser) {
        super.T1(isVisibleToUser);
        // listView is null until the view exists, so visibility changes before that are ignored.
        if (isVisibleToUser && listView != null) {
            refreshList();
        }
    }

    @Override
    public void X0() {
        super.X0();
        refreshList();
    }

    private void refreshList() {
        // Both fields are null before the view is created. The refresh is posted so it runs after
        // the current callback returns.
        if (listView == null || chapterAdapter == null) return;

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



    public void openChapter(int chapterId) {
        GameStatistic g = new GameStatistic(activity);
        g.record(( GameUtils.getChapterInfo(chapterId,activity)).getName());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chapter id comes from the adapter item, not the row position, so item order does not
        // matter.
        int selectedChapter = ((Chapter) parent.getAdapter().getItem(position)).getId();
        Intent i = new Intent(activity, ChapterStickyListActivity.class);
        Bundle b = new Bundle();
        b.putInt("chapterId", selectedChapter);
        i.putExtras(b);
        // Requires a BaseAdActivity host, since activity is set only for that type and is used for
        // stats, the intent and finish.
        openChapter(selectedChapter);
        U1(i);

        activity.finish();
    }

    public ChapterListFragment() {
    }
}
