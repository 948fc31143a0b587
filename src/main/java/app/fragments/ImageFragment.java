/*
 * Shows a single image resource. It is built with withPosition and then setImageResId, and
 * onCreate reads both values back from the arguments, so they survive the fragment being
 * recreated.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;

public class ImageFragment extends Fragment {
    private ImageView imageView;
    private int imageResId;
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        imageResId = getArguments().getInt("imageResId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        imageView = (ImageView) v.findViewById(R.id.tutorialImage);

        getActivity().getBaseContext();

        imageView.setImageResource(imageResId);

        androidx.core.view.ViewCompat.setElevation(v, 50.0F);
        return v;
    }

    /**
     * Returns this so it can be chained with setImageResId. Position and image id both go into
     * the arguments made here, so a recreated fragment gets them back.
     */
    public ImageFragment withPosition(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        // This replaces any earlier arguments, so calling it after setImageResId would drop the
        // stored image id.
        setArguments(args);
        return this;
    }

    public void setImageResId(int resId) {
        imageResId = resId;
        // Writes into the bundle made by withPosition, so withPosition must run first or there is
        // no bundle to write to.
        getArguments().putInt("imageResId", resId);
    }
}
