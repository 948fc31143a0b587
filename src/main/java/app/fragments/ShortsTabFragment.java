/*
 * Lists short videos with category chips, a search box, favorites, a language choice and sharing.
 * onCreateView runs in a fixed order: sources and preferences first, since the adapter is built
 * with the stored language and favorite ids, then views, listeners and chips, and loading last.
 * Loading shows the local cache at once when it has entries, then fetches fresh videos on a
 * background task that falls back to the cache on error. allVideos holds the full set and
 * visibleVideos the filtered subset; each filter change, language pick or load refills
 * visibleVideos and then updates the empty-state message.
 */
package app.fragments;

import youtube.RemoteVideoSource;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obremex.mathstricks.BaseAdActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.youtube.model.VideoData;

import videolist.VideoAdapter;
import shorts.Analytics;
import shorts.CategoryHelper;
import shorts.VideoCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShortsTabFragment extends Fragment
        implements VideoAdapter.VideoActionListener{

    private RecyclerView videoList;
    private EditText searchBox;
    private ChipGroup chipGroup;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ImageButton shareAppButton;
    private ImageButton refreshButton;
    private ImageButton languageButton;

    private VideoAdapter videoAdapter;
    /**
     * Holds the whole loaded set; only cache or fetch results replace its contents, and filters
     * never remove anything from it.
     */
    private List<VideoData> allVideos = new ArrayList<>();
    /**
     * The filtered subset given to the adapter. applyFilters clears and refills it in place and
     * never replaces it, so the list object passed to the adapter at construction is the one being
     * refilled.
     */
    private List<VideoData> visibleVideos = new ArrayList<>();
    /**
     * Video ids marked as favorite, also passed to the adapter; being a Set, marking the same id
     * twice keeps one entry.
     */
    private Set<String> favoriteIds = new HashSet<>();
    private SharedPreferences prefs;
    private String language = "en";
    private String category = "all";
    private RemoteVideoSource remoteSource;
    private VideoCache localVideos;

    private boolean isResumed = true;

    private BaseAdActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {

        Log.d("TabVideosFragment", "onCreateView called");
        View view = inflater.inflate(R.layout.fragment_shorts_tab, container, false);

        // initSources must run before loadPreferences, which reads the prefs it assigns.
        initSources();
        loadPreferences();
        bindViews(view);
        setupListeners();

        buildCategoryChips();
        loadVideos();
        return view;
    }

    private void initSources() {
        remoteSource = new RemoteVideoSource(getActivity());
        localVideos = new VideoCache(getContext());
        // Favorites and the chosen language are kept in this private preferences file.
        prefs = getActivity().getSharedPreferences("youtube_shorts_prefs", Context.MODE_PRIVATE);
    }

    private void bindViews(View view) {
        videoList = view.findViewById(R.id.videoList);
        searchBox = view.findViewById(R.id.searchBox);
        chipGroup = view.findViewById(R.id.chipGroup);
        progressBar = view.findViewById(R.id.progressBar);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        emptyText = view.findViewById(R.id.emptyText);
        shareAppButton = view.findViewById(R.id.shareAppButton);
        refreshButton = view.findViewById(R.id.refreshButton);
        languageButton = view.findViewById(R.id.languageButton);

        videoAdapter = new VideoAdapter(getContext(), visibleVideos, favoriteIds, language);
        videoAdapter.setListener(this);
        videoList.setLayoutManager(new LinearLayoutManager(getContext()));
        videoList.setAdapter(videoAdapter);
    }

    // attach the hosting activity (BaseAdActivity expected)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the host is not a BaseAdActivity; shareApp and shareVideo both
        // read it.
        if (context instanceof BaseAdActivity) {
            activity = (BaseAdActivity) context;
        }
    }


    @Override
    public void onFavoriteChanged(VideoData video, boolean isFavorite) {
        if (isFavorite) {
            favoriteIds.add(video.getVideoId());
        } else {
            favoriteIds.remove(video.getVideoId());
        }
        // The set is written to preferences on every change, not only when the fragment is
        // destroyed.
        saveFavorites();
        Analytics.logFavorite(video.getVideoId(), isFavorite);
    }

    @Override
    public void onVideoClick(VideoData video) {
        openInYouTube(video.getVideoId());
    }

    @Override
    public void onShareClick(VideoData video) {
        shareVideo(video);
    }

    private void openInYouTube(String videoId) {
        try {
            // The app's own URI scheme is tried first; if no activity can handle it, startActivity
            // throws ActivityNotFoundException and the watch page opens in a browser instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The log records which of the two routes opened the video.
            Analytics.logVideoOpen(videoId, category, "youtube_app");
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            startActivity(intent);
            Analytics.logVideoOpen(videoId, category, "browser_fallback");
        }
    }

    private void loadPreferences() {
        // With no saved set the default is an empty set; its ids are copied into favoriteIds
        // rather than keeping the returned set.
        Set<String> favs = prefs.getStringSet("favorite_videos", new HashSet<>());
        favoriteIds.addAll(favs);
        // Defaults to English when no language was saved.
        language = prefs.getString("selected_language", "en");
    }

    private void loadVideos() {
        setLoading(true);

        // Load local cache first for instant display
        List<VideoData> cachedVideos = localVideos.load();
        // When the cache has entries they are shown at once; with an empty cache the spinner stays
        // until the fetch task, which is started either way, finishes.
        if (!cachedVideos.isEmpty()) {
            allVideos.clear();
            allVideos.addAll(cachedVideos);
            applyFilters();
            setLoading(false);
        }

        // Then load fresh data
        new VideoLoadTask().execute();

    }

    private void refreshVideos() {
        setLoading(true);
        // Unlike loadVideos, this skips the cache and keeps the spinner up until the fetch
        // finishes.
        new VideoLoadTask().execute();
    }




    /**
     * Fetches videos off the main thread and hands them to the UI; each load or refresh creates a
     * new instance, since an AsyncTask can run only once.
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, List<VideoData>> {
        /**
         * Set only when the fetch threw; onPostExecute uses it to tell a failed load from an empty
         * result.
         */
        private Exception loadError;

        // runs on a background thread
        @Override
        protected List<VideoData> doInBackground(Void... voids) {
            try {
                return remoteSource.fetchVideos();

            } catch (Exception e) {
                // On any exception the cached list is returned instead, so a failed fetch still
                // shows earlier videos.
                loadError = e;
                Log.e("YouTubeShortsActivity", "Error loading videos", e);
                // Fallback to cached videos
                return localVideos.load();
            }
        }

        // runs on the main thread
        @Override
        protected void onPostExecute(List<VideoData> videos) {
            // Only touch the UI while the fragment is still attached
            if (!isAdded() || getContext() == null) return;

            // The spinner and empty state are updated against the previous visibleVideos; the
            // posted filter pass below runs updateEmptyState again with the new data.
            setLoading(false);
            updateEmptyState();

            // A null or empty result with no error leaves the current list untouched; a null or
            // empty result after an error shows the toast.
            if (videos != null && !videos.isEmpty()) {
                allVideos.clear();
                allVideos.addAll(videos);

                // make sure UI updates run on main looper
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Runs as a later message on the main looper, so filtering happens after
                    // onPostExecute returns.
                    applyFilters();
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                    }
                });

                // Any non-empty list is written back to the cache, including the cached list
                // returned after a failed fetch.
                localVideos.save(videos);
                Log.i("YouTubeShortsActivity", "✅ Loaded " + videos.size() + " Short videos");
            } else if (loadError != null) {
                // use safe Context and fragment string resource
                Context ctx = getContext();
                if (ctx != null) {
                    Toast.makeText(ctx, getString(R.string.error_loading_videos), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void saveFavorites() {
        prefs.edit().putStringSet("favorite_videos", favoriteIds).apply();
    }


    private void buildCategoryChips() {
        // Existing chips are removed first so a rebuild does not add duplicates.
        chipGroup.removeAllViews();
        // The all chip comes first and starts checked, which matches the initial category value.
        Chip allChip = createCategoryChip("all", getString(R.string.all), true);
        chipGroup.addView(allChip);
        for (String cat : CategoryHelper.getCategories()) {
            Chip chip = createCategoryChip(cat, CategoryHelper.getDisplayName(getContext(), cat), false);
            chipGroup.addView(chip);
        }
    }

    private Chip createCategoryChip(String categoryKey, String displayName, boolean selected) {
        Chip chip = new Chip(getContext());
        chip.setText(displayName);
        chip.setCheckable(true);
        // The initial checked state is set before the listener is attached, so building the chips
        // does not trigger filtering.
        chip.setChecked(selected);
        chip.setChipIcon(CategoryHelper.getIcon(getContext(), categoryKey));
        chip.setChipBackgroundColor(CategoryHelper.getChipColor(getContext(), categoryKey));

        chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Single selection is enforced here: checking one chip unchecks every other, and the
            // unchecked events that follow are ignored. Tapping the checked chip unchecks it
            // without changing category, so the filter stays as it was.
            if (isChecked) {
                for (int i = 0; i < chipGroup.getChildCount(); i++) {
                    Chip other = (Chip) chipGroup.getChildAt(i);
                    if (other != chip) other.setChecked(false);
                }
                category = categoryKey;
                applyFilters();
                Analytics.logCategoryFilter(categoryKey, visibleVideos.size());
            }
        });

        return chip;
    }

    private void setupListeners() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the full list.
                applyFilters();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        shareAppButton.setOnClickListener(v -> shareApp());
        refreshButton.setOnClickListener(v -> refreshVideos());
        languageButton.setOnClickListener(v -> showLanguageDialog());
    }

    private void applyFilters() {
        visibleVideos.clear();
        // The query is lowercased and trimmed, and titles are lowercased too, so matching ignores
        // case: typing " Squ " matches a title "Square roots".
        String search = searchBox.getText().toString().toLowerCase().trim();

        for (VideoData video : allVideos) {
            boolean matchesCategory = category.equals("all") || video.getCategory().equals(category);
            boolean matchesSearch = search.isEmpty()
                    || video.getLocalizedTitle(language).toLowerCase().contains(search);
            // A video is kept only when it passes the category test, the search test and its own
            // visible flag.
            boolean isVisible = video.isVisible();

            if (matchesCategory && matchesSearch && isVisible)
                visibleVideos.add(video);
        }

        videoAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void shareApp() {
        // The store link is built from the app's package name and passed, along with the app name,
        // into the share message resource.
        String appStoreLink = "https://play.google.com/store/apps/details?id="
                + activity.getPackageName();

        // Get app name via resource
        String appName = getString(R.string.app_name);

        // Format share message
        String shareText = activity.getString(R.string.share_app_message_with_bitly, appName, appStoreLink, getString(R.string.khan_academy));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)));

        Analytics.logShare("app_and_channel");
    }

    private void shareVideo(VideoData video) {
        String videoUrl = "https://www.youtube.com/watch?v=" + video.getVideoId();
        // This store link carries referral parameters; the video title is taken in the currently
        // selected language.
        String playStoreLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "&utm_source=share&utm_medium=referral&utm_campaign=appshare";

        // Get formatted share text using string resources
        String shareText = activity.getString(R.string.share_video_message_with_bitly,
                video.getLocalizedTitle(language), videoUrl, getString(R.string.app_name), playStoreLink);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video)));

        Analytics.logShare("video_share");
    }

    private void showLanguageDialog() {
        // Labels and codes are parallel arrays: the label at index i selects the code at index i.
        String[] languages = {"English", "हिंदी", "తెలుగు", "தமிழ்"};
        String[] codes = {"en", "hi", "te", "ta"};

        // If the stored code is not in the list, English at index 0 stays preselected.
        int currentIndex = 0;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(language)) {
                currentIndex = i;
                break;
            }
        }

        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.select_language))
                .setSingleChoiceItems(languages, currentIndex, (dialog, which) -> {
                    // The choice is saved and passed to the adapter, and the list is refiltered,
                    // since search matches titles in the selected language and can give different
                    // results.
                    language = codes[which];
                    prefs.edit().putString("selected_language", language).apply();
                    videoAdapter.setLanguage(language);
                    videoAdapter.notifyDataSetChanged();
                    applyFilters();
                    dialog.dismiss();
                    Analytics.logLanguageChange(language);
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * setLoading(false) shows the list even when it is empty. updateEmptyState, run from
     * applyFilters and after each load, hides it again when nothing matches.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        videoList.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (loading) emptyLayout.setVisibility(View.GONE);
    }

    private void updateEmptyState() {
        // The message checks the search term first, then a chosen category, then falls back to a
        // generic text: with "cube" typed and a category chosen, the search message wins.
        if (visibleVideos.isEmpty()) {
            videoList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The term is only trimmed here, so it is shown as the user typed it, unlike the
            // lowercased query in applyFilters.
            String searchTerm = searchBox.getText().toString().trim();

            if (!searchTerm.isEmpty()) {
                emptyText.setText(getString(R.string.no_shorts_found_for, searchTerm));
            } else if (!category.equals("all")) {
                emptyText.setText("No Shorts found in " + CategoryHelper.getDisplayName(getContext(), category) + " category");
            } else {
                emptyText.setText(getString(R.string.no_shorts_available));
            }
        } else {
            videoList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh adapter to update visible items
        if (videoAdapter != null) {
            // Rebinds the visible rows from the current lists when the fragment returns.
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Save state when leaving
        isResumed = false;
        // Favorites are written again as the fragment is destroyed.
        saveFavorites();
    }

}
