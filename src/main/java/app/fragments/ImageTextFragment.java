package app.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.f_2;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.font.RobotoTextView;

/**
 * Shows one tutorial image picked by the "position" argument.
 */
public class ImageTextFragment extends f_2 {
    private ImageView image;
    private RobotoTextView subtitleView;
    private RobotoTextView titleView;
    private int position;

    public static ImageTextFragment newInstance(int position) {
        ImageTextFragment f = new ImageTextFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.K1(args);
        return f;
    }


    @Override
    public void B0(Bundle savedInstanceState) {
        super.B0(savedInstanceState);
        position = B().getInt("position");
    }

    @Override
    public View F0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_text, container, false);
        image = (ImageView) v.findViewById(R.id.imageTutorials);
        titleView = (RobotoTextView) v.findViewById(R.id.imageTitle);
        subtitleView = (RobotoTextView) v.findViewById(R.id.imageSubtitle);

        titleView.setText("");
        subtitleView.setText("");

        // position must be a valid index into array_tutorial_images, or this array access throws.
        String title = Z().getStringArray(R.array.array_tutorial_images)[position];

        TypedArray imgs = Z().obtainTypedArray(R.array.array_tutorial_images);
        // -1 is returned when the entry at position is not a resource reference.
        int imageId = imgs.getResourceId(position, -1);
        image.setImageResource(imageId);
        // The id is already read into an int, so the TypedArray can be recycled here.
        imgs.recycle();
        androidx.core.view.V_2.p0(v, 50.0F);
        return v;
    }
}
