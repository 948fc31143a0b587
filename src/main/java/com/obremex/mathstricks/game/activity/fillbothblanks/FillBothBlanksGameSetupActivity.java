/*
 * Reuses the Match Expression level setup, overriding only the game id, title, description and the
 * game it starts.
 */
package com.obremex.mathstricks.game.activity.fillbothblanks;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameActivity;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameSetupActivity;

/** The Fill Both Blanks levels of each operation, played by the Missing Number game with two blanks. */
public class FillBothBlanksGameSetupActivity extends MatchExpressionGameSetupActivity {

    @Override
    protected String getGameKey() {
        // MissingNumberGameActivity shows two blanks only when its game id equals this string, so
        // both must use the same resource.
        return getString(R.string.game_id_fill_both_blanks);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.game_title_fill_both_blanks);
    }

    @Override
    protected String getDescriptionText() {
        return getString(R.string.game_desc_fill_both_blanks);
    }

    @Override
    protected Class<?> getGameClass() {
        return MissingNumberGameActivity.class;
    }
}
