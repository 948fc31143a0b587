/*
 * Shows the tutorial image at the index given by position in the tutorial images array resource,
 * with its title and subtitle left empty.
 */
package app.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.font.RobotoTextView;

public class ImageTextFragment extends Fragment {
    private ImageView image;
    private RobotoTextView subtitleView;
    private RobotoTextView titleView;
    private int position;

    public static ImageTextFragment newInstance(int position) {
        ImageTextFragment f = new ImageTextFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Position is the index into the image array, so it must lie within that array;
        // newInstance is what puts it in the arguments.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_text, container, false);
        image = (ImageView) v.findViewById(R.id.imageTutorials);
        titleView = (RobotoTextView) v.findViewById(R.id.imageTitle);
        subtitleView = (RobotoTextView) v.findViewById(R.id.imageSubtitle);

        titleView.setText("");
        subtitleView.setText("");

        String title = getResources().getStringArray(R.array.array_tutorial_images)[position];

        TypedArray imgs = getResources().obtainTypedArray(R.array.array_tutorial_images);
        // Looks up the resource id at that index, getting -1 when the entry holds no resource.
        int imageId = imgs.getResourceId(position, -1);
        image.setImageResource(imageId);
        // The typed array is recycled right after use, once the id has been read.
        imgs.recycle();
        androidx.core.view.ViewCompat.setElevation(v, 50.0F);
        return v;
    }
}
