/*
 * Builds the Games tab as a vertical RecyclerView of five game cards, each pairing a string id,
 * title and description with progress read from statsStore and a setup activity to launch.
 * onViewCreated creates the store, binds the list, attaches the adapter over an empty list, then
 * loadGames fills it. onResume rebuilds the cards so their subtitles pick up progress changed
 * while another screen was open. The adapter reports taps back through onGameSelected: PLAY
 * launches the card's own activity, and CUSTOM picks an activity from the game id.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.arrangeminmax.ArrangeGameSetupActivity;
import com.obremex.mathstricks.game.activity.fillbothblanks.FillBothBlanksGameSetupActivity;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameSetupActivity;
import com.obremex.mathstricks.game.activity.memory.MemoryGameSetupActivity;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameSetupActivity;

import model.GameType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displaying the Games tab as a list of game cards.
 */
public class GamesFragment extends Fragment implements Z4.OnGameClickListener {

    private RecyclerView recyclerView;
    private N4.GameListAdapter adapter;
    /**
     * This is the same list instance the adapter is constructed with; loadGames clears and refills
     * it in place before passing it back through setGames.
     */
    private List<b5.GameItem> games;
    /**
     * Created in onViewCreated, so every build*Item method needs the view to have been created
     * first.
     */
    private f5.GameStore statsStore;

    // -------------------------------------------------------------------------
    // Setup
    // -------------------------------------------------------------------------
    public static GamesFragment newInstance(int num) {
        GamesFragment fragment = new GamesFragment();
        Bundle args = new Bundle();
        args.putInt("position", num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("TabGamesFragment", "onCreateView called");
        View view = inflater.inflate(R.layout.fragment_tab_games, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before setUpRecyclerView and loadGames because every card's progress is read
        // from it.
        statsStore = new f5.GameStore(requireContext());
        bindViews(view);
        setUpRecyclerView();
        loadGames();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_games);
    }

    private void setUpRecyclerView() {
        games = new ArrayList<>();
        adapter = new N4.GameListAdapter(requireContext(), games, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // getDimensionPixelSize turns the dimension resource into whole pixels for the current
        // screen density before it goes to the item decoration.
        int spacing = getResources().getDimensionPixelSize(R.dimen.task_space_between);
        recyclerView.addItemDecoration(new A5.SpacingItemDecoration(
                1, spacing, true));
    }

    // -------------------------------------------------------------------------
    // Data loading — builds the GameItem entries with freshly-read stats
    // -------------------------------------------------------------------------

    private void loadGames() {
        // Clearing first keeps each onResume reload from appending a second set of cards. The
        // order of the adds below is the order the cards appear on screen.
        games.clear();
        games.add(buildMemoryItem());
        games.add(buildMissingNumberItem());
        games.add(buildFillBothBlanksItem());
        games.add(buildMatchExpressionItem());
        games.add(buildArrangeItem());
        adapter.setGames(games);
    }

    private b5.GameItem buildMemoryItem() {
        String id = getString(R.string.game_id_memory_card);
        // The store may return null when it has nothing saved for this id; the value goes into the
        // item unchanged, null included.
        g5.GameProgress p = statsStore.getProgress(id);

        b5.GameItem item = new b5.GameItem(
                id,
                getString(R.string.game_title_memory),
                getString(R.string.game_desc_memory),
                4,
                true,
                S4.GameMode.MEMORY_MATCH,
                p,
                MemoryGameSetupActivity.class,
                requireContext()
        );
        item.setHint(getString(R.string.game_hint_match_pairs));
        item.setIconRes(R.drawable.ic_games_memory);
        item.setSubtitle(getString(R.string.memory_card_game_info));
        return item;
    }

    private b5.GameItem buildMissingNumberItem() {
        String id = getString(R.string.game_id_missing_number);
        g5.GameProgress p = statsStore.getProgress(id);
        String subtitle;
        // The subtitle counts come from a tracker keyed by the same id. For example, 12 solved out
        // of 30 total are the two arguments given to missing_number_progress_format.
        a5.ProgressTracker tracker = new a5.ProgressTracker(requireContext(), id);
        a5.ProgressTracker.ProgressStats stats = tracker.computeStats(50);
        subtitle = getString(R.string.missing_number_progress_format, stats.solved, stats.total);

        b5.GameItem item = new b5.GameItem(
                id,
                getString(R.string.game_title_missing_number),
                getString(R.string.game_desc_missing_number),
                3,
                true,
                S4.GameMode.FIND_MISSING_NUMBER,
                p,
                MissingNumberGameSetupActivity.class,
                requireContext()
        );
        item.setHint(getString(R.string.game_hint_missing_number));
        item.setIconRes(R.drawable.ic_games_missing);
        item.setSubtitle(subtitle);
        return item;
    }

    private b5.GameItem buildFillBothBlanksItem() {
        String id = getString(R.string.game_id_fill_both_blanks);
        g5.GameProgress p = statsStore.getProgress(id);
        new a5.ProgressTracker(requireContext(), id);

        String subtitle;
        String game_name;
        int currentLevel;
        // Without stored progress, the subtitle falls back to the ADDITION type key at level 1.
        if (p != null) {
            game_name = p.getType();
            currentLevel = p.getLevel();
        } else {
            game_name = GameType.ADDITION.getKey(); // Default if no progress found
            currentLevel = 1;
        }

        // capitalize upper-cases only the first character, so a stored type "subtraction" at level
        // 3 goes to the format string as "Subtraction" and 3.
        subtitle = getString(R.string.fill_both_blanks_progress_format, capitalize(game_name), currentLevel);

        b5.GameItem item = new b5.GameItem(
                id,
                getString(R.string.game_title_fill_both_blanks),
                getString(R.string.game_desc_fill_both_blanks),
                3,
                true,
                S4.GameMode.FILL_BOTH_BLANKS,
                p,
                FillBothBlanksGameSetupActivity.class,
                requireContext()
        );
        item.setHint(getString(R.string.game_hint_fill_both_blanks));
        item.setIconRes(R.drawable.ic_games_blanks);
        item.setSubtitle(subtitle);
        return item;
    }

    private b5.GameItem buildMatchExpressionItem() {
        String id = getString(R.string.game_id_match_expression);
        g5.GameProgress p = statsStore.getProgress(id);
        new a5.ProgressTracker(requireContext(), id);
        String game_name;
        int currentLevel;
        // The defaults are assigned first and overwritten only when progress exists. This is the
        // same fallback as the if/else in the other builders, but with a literal type name.
        game_name = "addition";
        currentLevel = 1;
        if (p != null) {
            game_name = p.getType();
            currentLevel = p.getLevel();
        }
        String subtitle;

        subtitle = getString(R.string.match_expression_progress_format, capitalize(game_name), currentLevel);
        b5.GameItem item = new b5.GameItem(
                id,
                getString(R.string.game_title_match_expression),
                getString(R.string.game_desc_match_expression),
                3,
                true,
                S4.GameMode.MATCH_EXPRESSION,
                p,
                MatchExpressionGameSetupActivity.class,
                requireContext()
        );
        item.setHint(getString(R.string.game_hint_match_expression));
        item.setIconRes(R.drawable.ic_games_match);
        item.setSubtitle(subtitle);
        return item;
    }

    private b5.GameItem buildArrangeItem() {
        // Unlike the other cards, both the level count and the store id are literals here rather
        // than values taken from resources.
        int levelCount = 3;
        String id = "arrange_game";
        g5.GameProgress p = statsStore.getProgress(id);
        new a5.ProgressTracker(requireContext(), id);
        String game_name;
        int currentLevel;
        if (p != null) {
            game_name = p.getType();
            currentLevel = p.getLevel();
        } else {
            // This fallback uses MIXED's label, whereas the fill-both-blanks card uses the key of
            // its fallback type.
            game_name = GameType.MIXED.getLabel();
            currentLevel = 1;
        }

        // This formats with String.format and the default locale, instead of passing format
        // arguments to getString as the other builders do.
        String subtitle = String.format(getString(
                R.string.arrange_progress_format), capitalize(game_name), currentLevel);

        b5.GameItem item = new b5.GameItem(id, getString(R.string.arrange_game_label),
                getString(R.string.arrange_game_description), levelCount, true,
                S4.GameMode.ARRANGE_MIN_MAX,
                p,
                ArrangeGameSetupActivity.class,
                requireContext());
        item.setHint("↕");
        item.setIconRes(R.drawable.ic_games_arrange);
        item.setSubtitle(subtitle);
        return item;
    }


    /**
     * Null or empty input comes back unchanged. Otherwise only the first character is upper-cased
     * using the default locale, so "mixed" becomes "Mixed".
     */
    private String capitalize(String input) {
        if (input == null || input.isEmpty()) return input;
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }
    // -------------------------------------------------------------------------
    // OnGameClickListener implementation
    // -------------------------------------------------------------------------

    @Override
    public void onGameSelected(b5.GameItem item,
                               S4.GameAction action) {
        // Any action other than PLAY or CUSTOM is ignored.
        switch (action) {
            case PLAY:
                // Launch the activity registered on this item.
                Intent intent = new Intent(requireContext(), item.getActivityClass());
                Bundle extras = new Bundle();
                // Both values are stored under keys read from string resources, so the setup
                // activity must read them with the same resource keys.
                extras.putString(getString(R.string.extra_game_id), item.getGameId());
                extras.putString(getString(R.string.extra_game_action), action.name());
                intent.putExtras(extras);
                startActivity(intent);
                break;

            case CUSTOM:
                openCustomGame(item.getGameId());
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the correct Activity for a "custom mode" launch.
     */
    private void openCustomGame(String gameId) {
        // Only "memory_card" and "missing_number" map to an activity; any other id returns without
        // starting anything. These literals have to equal the ids the cards were built with from
        // string resources, or CUSTOM does nothing.
        Intent intent;
        switch (gameId) {
            case "memory_card":
                intent = new Intent(getActivity(), MemoryGameSetupActivity.class);
                break;
            case "missing_number":
                intent = new Intent(getActivity(), MissingNumberGameSetupActivity.class);
                break;
            default:
                return;
        }
        intent.putExtra(getString(R.string.extra_game_id), gameId);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists once onViewCreated has run, so the first resume rebuilds the cards a
        // second time, and later resumes pick up progress saved while a game was open.
        if (adapter != null) {
            loadGames();
        }
        if (getView() != null) {
            // Posting defers the layout request to after the current pass, so cards whose height
            // changed with new subtitles are measured again.
            getView().post(() -> getView().requestLayout());
        }
    }
}
