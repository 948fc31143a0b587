/*
 * Hosts single fragments in a plain FragmentActivity and checks their views. It checks that the
 * placeholder is an empty frame, that a card's maximum elevation tracks its elevation, and that an
 * image fragment keeps its image and position when the activity is recreated.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleFragmentsTest {

    /**
     * commitNow adds the fragment at once, so its view exists when this returns; the activity
     * itself is not kept.
     */
    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void placeholderShowsAnEmptyTabFrame() {
        View view = host(new PlaceholderFragment()).getView();
        assertEquals(FrameLayout.class, view.getClass());
        assertEquals(0, ((FrameLayout) view).getChildCount());
    }

    @Test
    public void cardMaxElevationIsEightTimesItsElevation() {
        CardFragment fragment = host(new CardFragment());
        float elevation = fragment.getCardView().getCardElevation();
        // The card elevation is 2 dp in pixels: at density 1.5 that is 3 px, and the maximum is
        // then 24 px.
        assertEquals(2 * fragment.getResources().getDisplayMetrics().density, elevation, 0.01f);
        assertEquals(elevation * 8, fragment.getCardView().getMaxCardElevation(), 0.01f);
    }

    @Test
    public void imageFragmentShowsItsImageAndKeepsPositionAcrossRecreation() {
        ImageFragment fragment = new ImageFragment().withPosition(2);
        fragment.setImageResId(android.R.drawable.ic_dialog_alert);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "image").commitNow();

        // Pass 0 checks the fragment as built, and pass 1 checks the instance restored under the
        // tag "image". The image id was set only on the first instance, so it must survive
        // recreation along with the position argument.
        for (int pass = 0; pass < 2; pass++) {
            ImageView image = fragment.getView().findViewById(R.id.tutorialImage);
            assertEquals(android.R.drawable.ic_dialog_alert,
                    shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(2, fragment.getArguments().getInt("position"));
            fragment = (ImageFragment) controller.recreate().get()
                    .getSupportFragmentManager().findFragmentByTag("image");
        }
    }
}
