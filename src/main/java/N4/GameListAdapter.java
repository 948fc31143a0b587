/*
 * Binds each GameItem of a list to an inflated game card: icon, texts, level count and two
 * buttons. Play is enabled from the item's flag, and both buttons hand the bound item and a
 * GameAction to the OnGameClickListener given at construction. The list can be swapped or refilled
 * through setGames, which redraws everything.
 */
package N4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.R;

import java.util.List;

import S4.GameAction;
import Z4.OnGameClickListener;
import b5.GameItem;

/** The Games tab's cards; Play and Custom report the card and the action to the listener. */
public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.CardHolder> {

    private final Context context;
    private List<GameItem> games;
    private final OnGameClickListener listener;

    public GameListAdapter(Context context, List<GameItem> games, OnGameClickListener listener) {
        this.context = context;
        this.games = games;
        this.listener = listener;
    }

    /** The list may be the one already held, refilled. */
    public void setGames(List<GameItem> games) {
        this.games = games;
        // A full refresh is used because the new list may be the same object as the old one, so
        // there is nothing to compare it with.
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated without attaching it, because RecyclerView adds the holder's view
        // itself.
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_game_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        GameItem item = games.get(position);
        View card = holder.itemView;
        ((ImageView) card.findViewById(R.id.game_icon)).setImageResource(item.getIconRes());
        ((TextView) card.findViewById(R.id.game_title)).setText(item.getTitle());
        ((TextView) card.findViewById(R.id.game_description)).setText(item.getDescription());
        ((TextView) card.findViewById(R.id.game_hint)).setText(item.getHint());
        ((TextView) card.findViewById(R.id.game_subtitle)).setText(item.getSubtitle());
        ((TextView) card.findViewById(R.id.game_levels)).setText(context.getString(R.string.game_levels, item.getLevelCount()));
        View play = card.findViewById(R.id.game_play);
        // Only Play follows isEnabled; Custom stays clickable on every card.
        play.setEnabled(item.isEnabled());
        // The listeners are set again on every bind, so a recycled card reports the item it
        // currently shows and not the one it was first built for.
        play.setOnClickListener(v -> listener.onGameSelected(item, GameAction.PLAY));
        card.findViewById(R.id.game_custom).setOnClickListener(v -> listener.onGameSelected(item, GameAction.CUSTOM));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Keeps no view references, so every bind looks the card's views up by id.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(View itemView) {
            super(itemView);
        }
    }
}
