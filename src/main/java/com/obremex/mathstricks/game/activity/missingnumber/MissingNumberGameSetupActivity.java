/*
 * Reuses the Match Expression level setup with this game's id, title and description, and starts
 * MissingNumberGameActivity, which shows one blank unless its game id is the Fill Both Blanks id.
 */
package com.obremex.mathstricks.game.activity.missingnumber;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameSetupActivity;

/** The Missing Number levels of each operation; a level's moves are its equations. */
public class MissingNumberGameSetupActivity extends MatchExpressionGameSetupActivity {

    @Override
    protected String getGameKey() {
        return getString(R.string.game_id_missing_number);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.game_title_missing_number);
    }

    @Override
    protected String getDescriptionText() {
        return getString(R.string.game_desc_missing_number);
    }

    @Override
    protected Class<?> getGameClass() {
        return MissingNumberGameActivity.class;
    }
}
