package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.f_2;

import com.obremex.mathstricks.R;

/**
 * Shows a single image whose resource id must be set with setImageResId before the view is
 * created.
 */
public class ImageFragment extends f_2 {
    private ImageView imageView;
    private int imageResId;
    private int position;

    @Override
    public void B0(Bundle savedInstanceState) {
        super.B0(savedInstanceState);
        position = B().getInt("position");
    }

    @Override
    public View F0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        imageView = (ImageView) v.findViewById(R.id.tutorialImage);

        u().getBaseContext();

        imageView.setImageResource(imageResId);

        androidx.core.view.V_2.p0(v, 50.0F);
        return v;
    }

    /**
     * Returns this so it can be chained with setImageResId. The image id is kept only in a field,
     * unlike position, which goes into the arguments.
     */
    public ImageFragment withPosition(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        K1(args);
        return this;
    }

    public void setImageResId(int resId) {
        imageResId = resId;
    }
}
