/*
 * Inflates a card layout, raises the card's maximum elevation to eight times its current
 * elevation, and hands the CardView to callers through getCardView.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;

public class CardFragment extends Fragment {
    private CardView cardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        cardView = (CardView) view.findViewById(R.id.cardView);
        // The maximum comes from the elevation set in the layout: an elevation of 4 gives a
        // maximum of 32.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 8.0f);
        return view;
    }

    public CardView getCardView() {
        return cardView;
    }
}
