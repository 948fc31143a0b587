/*
 * Reuses the Match Expression level setup with the Memory game's id, title and description, and
 * starts MemoryGameActivity; the move limit shown is the preview puzzle's expression count.
 */
package com.obremex.mathstricks.game.activity.memory;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameSetupActivity;

/** The Memory levels of each operation; a level's moves are its pairs. */
public class MemoryGameSetupActivity extends MatchExpressionGameSetupActivity {

    @Override
    protected String getGameKey() {
        return getString(R.string.game_id_memory_card);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.game_title_memory);
    }

    @Override
    protected String getDescriptionText() {
        return getString(R.string.game_desc_memory);
    }

    @Override
    protected Class<?> getGameClass() {
        return MemoryGameActivity.class;
    }
}
