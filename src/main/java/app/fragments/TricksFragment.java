/*
 * Lists the math-trick lessons in an expandable list. buildGroups assembles seven fixed topic
 * groups, each with a title, subtitle and ordered lesson items naming a title string and a content
 * resource; the inner adapter draws group headers and child rows from that list. Group taps are
 * handled here instead of by the list: they expand or collapse the group and swap the row's arrow
 * image. Child taps open LearnTricksActivity with the group's title resource and the item's
 * content resource. The activity captured in onAttach supplies resources, the adapter's context
 * and the display size, so onCreateView relies on attach having set it.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.LearnTricksActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class TricksFragment extends Fragment {

    private ExpandableListView expandableList;
    private TricksGroupAdapter adapter;
    /**
     * Assigned in onAttach only when the context is an AppCompatActivity; buildGroups, the adapter
     * and the display lookup in onCreateView all use it.
     */
    private AppCompatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d("TabTricksFragment", "onCreateView called");
        View view = inflater.inflate(
                R.layout.fragment_tricks, container, false);
        // ViewCompat.setElevation takes pixels, so this is 50 pixels, not 50dp.
        ViewCompat.setElevation(view, 50);

        // The groups are built before the adapter and handed over with setGroups. The adapter
        // holds no list until then, so none of its count or get methods may run before this call.
        List<TricksGroup> groups = buildGroups(new ArrayList<TricksGroup>());
        adapter = new TricksGroupAdapter(activity);
        adapter.setGroups(groups);

        expandableList = view.findViewById(R.id.expandable_list);
        expandableList.setAdapter(adapter);
        // The built-in indicator is removed; the row's own image_indicator is swapped in the click
        // handler instead, and set from the expanded state whenever the row is drawn.
        expandableList.setGroupIndicator(null);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                ImageView img =
                        v.findViewById(R.id.image_indicator);
                // Expansion is toggled by hand and the arrow swapped to match: expanded shows
                // expand_less, collapsed shows expand_more. getGroupView uses the same mapping
                // whenever a header is redrawn.
                if (expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.collapseGroup(groupPosition);
                    img.setImageResource(R.drawable.expand_more);
                } else {
                    expandableList.expandGroup(groupPosition);
                    img.setImageResource(R.drawable.expand_less);
                }
                // Returning true marks the click as handled, so the list does not also run its
                // default expand or collapse, which would undo the toggle above.
                return true;
            }
        });
        expandableList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    // A row moved to the scrap heap is later reused for another position, and
                    // clearing focus stops it from carrying focus there. Any exception is printed
                    // and swallowed so recycling continues.
                    if (view.hasFocus()) {
                        view.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The group comes from the list's adapter by position and the item from that
                // group's list by child position, which matches the order in which buildGroups
                // added them.
                TricksGroup group = (TricksGroup) parent.getExpandableListAdapter().getGroup(groupPosition);
                TricksItem item = group.items.get(childPosition);
                // The level is one-based: the first child in a group gives 1.
                startLesson(group.titleResId, childPosition + 1,
                        item.contentResId, item.isArray);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs after the lesson has been started.
                return false;
            }
        });

        // The display width in pixels, minus 50dp, sets the indicator bounds. For example, a
        // 1080px-wide screen at density 3 gives a pad of 150 and bounds from 930 to 1080.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int pad = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        expandableList.setIndicatorBoundsRelative(width - pad, width);
        return view;
    }

    /**
     * The group's title resource is sent under the EXTRA_WORKOUT_ID key. It goes along with the
     * content resource, the isArray flag as isResIdAnArray, and tutorMode set to false.
     */
    private void startLesson(int titleRes, int level, int contentRes, boolean isArray) {
        Intent intent = new Intent(getContext(),
                LearnTricksActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.EXTRA_WORKOUT_ID), titleRes);
        bundle.putInt("contentResId", contentRes);
        bundle.putBoolean("isResIdAnArray", isArray);
        bundle.putBoolean("tutorMode", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so this assignment is in place by the time the list
        // and its groups are built.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    /**
     * Fills the list passed in and returns it. Each group sets titleResId before title because the
     * displayed title is resolved from it, and the same id is later sent to the lesson screen.
     * Each item gets a name resource for its child row and a content resource for the lesson. The
     * order of groups and items here fixes both the on-screen order and the one-based level each
     * child reports.
     */
    private List<TricksGroup> buildGroups(List<TricksGroup> out) {
        TricksGroup group;
        TricksItem item;

        // Addition group: five items, with content from lesson_addition_1 through
        // lesson_addition_5 in order.
        group = new TricksGroup();
        group.titleResId = R.string.addition;
        group.title = getString(group.titleResId);
        group.subtitle = activity.getResources().getString(R.string.addition_subtitle);
        item = new TricksItem();
        item.nameResId = R.string.trick_tens_and_ones;
        item.contentResId = R.array.lesson_addition_1;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_two_digit_numbers;
        item.contentResId = R.array.lesson_addition_2;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_three_digit_numbers;
        item.contentResId = R.array.lesson_addition_3;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_large_numbers;
        item.contentResId = R.array.lesson_addition_4;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_adding_a_list;
        item.contentResId = R.array.lesson_addition_5;
        group.items.add(item);
        out.add(group);

        // Subtraction group: six items. Its first four names reuse the addition names, but each
        // points to its own lesson_subtraction array.
        group = new TricksGroup();
        group.titleResId = R.string.subtraction;
        group.title = getString(group.titleResId);
        group.subtitle = activity.getResources().getString(R.string.subtraction_subtitle);
        item = new TricksItem();
        item.nameResId = R.string.trick_tens_and_ones;
        item.contentResId = R.array.lesson_subtraction_1;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_two_digit_numbers;
        item.contentResId = R.array.lesson_subtraction_2;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_three_digit_numbers;
        item.contentResId = R.array.lesson_subtraction_3;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_large_numbers;
        item.contentResId = R.array.lesson_subtraction_4;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_from_100_and_1000;
        item.contentResId = R.array.lesson_subtraction_5;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_counting_up;
        item.contentResId = R.array.lesson_subtraction_6;
        group.items.add(item);
        out.add(group);

        // Multiplication group: eight items, lesson_multiplication_1 through _8.
        group = new TricksGroup();
        group.titleResId = R.string.multiplication;
        group.title = getString(group.titleResId);
        group.subtitle = activity.getResources().getString(R.string.multiplication_subtitle);
        item = new TricksItem();
        item.nameResId = R.string.trick_ending_in_5;
        item.contentResId = R.array.lesson_multiplication_1;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_times_11;
        item.contentResId = R.array.lesson_multiplication_2;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_times_5;
        item.contentResId = R.array.lesson_multiplication_3;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_times_9;
        item.contentResId = R.array.lesson_multiplication_4;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_near_100;
        item.contentResId = R.array.lesson_multiplication_5;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_two_digit_by_one_digit;
        item.contentResId = R.array.lesson_multiplication_6;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_doubling_halving;
        item.contentResId = R.array.lesson_multiplication_7;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_times_25;
        item.contentResId = R.array.lesson_multiplication_8;
        group.items.add(item);
        out.add(group);

        // Division group: two items.
        group = new TricksGroup();
        group.titleResId = R.string.division;
        group.title = getString(group.titleResId);
        group.subtitle = activity.getResources().getString(R.string.division_subtitle);
        item = new TricksItem();
        item.nameResId = R.string.trick_divide_by_5;
        item.contentResId = R.array.lesson_division_1;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_divisibility;
        item.contentResId = R.array.lesson_division_2;
        group.items.add(item);
        out.add(group);

        // Squares group: seven items. The second reuses the trick_ending_in_5 name from
        // multiplication, but with lesson_squares_2 as its content.
        group = new TricksGroup();
        group.titleResId = R.string.squares;
        group.title = getString(group.titleResId);
        group.subtitle = activity.getResources().getString(R.string.squares_subtitle);
        item = new TricksItem();
        item.nameResId = R.string.trick_squares_near_50;
        item.contentResId = R.array.lesson_squares_1;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_ending_in_5;
        item.contentResId = R.array.lesson_squares_2;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_squares_near_100;
        item.contentResId = R.array.lesson_squares_3;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_difference_of_squares;
        item.contentResId = R.array.lesson_squares_4;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_two_digit_squares;
        item.contentResId = R.array.lesson_squares_5;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_next_square;
        item.contentResId = R.array.lesson_squares_6;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_squares_near_1000;
        item.contentResId = R.array.lesson_squares_7;
        group.items.add(item);
        out.add(group);

        // Percentages group: four items, lesson_percentages_1 through _4.
        group = new TricksGroup();
        group.titleResId = R.string.percentages;
        group.title = getString(group.titleResId);
        group.subtitle = activity.getResources().getString(R.string.percentages_subtitle);
        item = new TricksItem();
        item.nameResId = R.string.trick_ten_and_one_percent;
        item.contentResId = R.array.lesson_percentages_1;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_percent_of_number;
        item.contentResId = R.array.lesson_percentages_2;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_percent_change;
        item.contentResId = R.array.lesson_percentages_3;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_finding_percent;
        item.contentResId = R.array.lesson_percentages_4;
        group.items.add(item);
        out.add(group);

        // Decimals group: two items, the last group in the list.
        group = new TricksGroup();
        group.titleResId = R.string.decimals;
        group.title = getString(group.titleResId);
        group.subtitle = activity.getResources().getString(R.string.decimals_subtitle);
        item = new TricksItem();
        item.nameResId = R.string.trick_adding_decimals;
        item.contentResId = R.array.lesson_decimals_1;
        group.items.add(item);
        item = new TricksItem();
        item.nameResId = R.string.trick_multiplying_decimals;
        item.contentResId = R.array.lesson_decimals_2;
        group.items.add(item);
        out.add(group);

        // This is the same list object that was passed in, now holding all seven groups.
        return out;
    }

    /**
     * One group has a few levels
     **/
    private static class TricksGroup {
        /**
         * Shown in the header; resolved once at build time from titleResId, so it does not follow
         * a later locale change until the groups are rebuilt.
         */
        String title;
        int titleResId;
        String subtitle;
        /**
         * Each group gets its own list, so groups never share items; the order of this list is the
         * child order.
         */
        List<TricksItem> items = new ArrayList<>();
    }

    /**
     * One level (item) with the resource holding its content
     **/
    private static class TricksItem {
        int nameResId;
        int contentResId;
        /**
         * Defaults to false and is passed to the lesson screen as isResIdAnArray.
         */
        boolean isArray = false;
    }

    /**
     * Adapter for the trick groups and their levels
     **/
    private class TricksGroupAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {

        private final LayoutInflater inflater;
        private Context context;
        private List<TricksGroup> groups;

        /**
         * The context is kept both for the inflater and for resolving item name strings in
         * getRealChildView.
         */
        public TricksGroupAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Child rows reuse convertView through a ChildViewHolder kept in its tag, so findViewById
         * runs only when a row is first inflated. After that, only the name text is rebound from
         * the item's name resource.
         */
        @Override
        public View getRealChildView(int groupPosition,
                                     int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
            TricksItem item = getChild(groupPosition, childPosition);

            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(
                        R.layout.layout_trick_options_child, parent,
                        false);
                holder.nameView = convertView
                        .findViewById(R.id.title_group_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            holder.nameView.setText(context.getString(item.nameResId));

            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions. hasStableIds returning true holds only because the group
            // and item lists do not change after setGroups.
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // This reads the list given to setGroups, so it fails if called before that list is
            // set.
            return groups.get(groupPosition).items.size();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TricksGroup group = getGroup(groupPosition);

            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(
                        R.layout.layout_trick_options_group, parent,
                        false);
                holder.titleView = convertView
                        .findViewById(R.id.title_group_header);
                holder.subtitleView = convertView
                        .findViewById(R.id.subtitle_group_header);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The arrow is set from isExpanded on every bind, so a recycled header shows the right
            // state whatever position it last held. It is looked up with findViewById each time
            // because the holder does not keep it.
            holder.titleView.setText(group.title);
            holder.subtitleView.setText(group.subtitle);
            ((ImageView) convertView.findViewById(R.id.image_indicator))
                    .setImageResource(isExpanded ? R.drawable.expand_less : R.drawable.expand_more);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must report selectable for the list to deliver child clicks to the
            // OnChildClickListener set in onCreateView.
            return true;
        }

        @Override
        public TricksItem getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).items.get(childPosition);
        }

        @Override
        public TricksGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public void setGroups(List<TricksGroup> groups) {
            // Keeps the caller's list reference rather than a copy. No change notification is
            // sent, and onCreateView calls this before setAdapter.
            this.groups = groups;
        }

        /**
         * Caches the header's title and subtitle views in the row tag so a recycled header skips
         * their lookups.
         */
        private class GroupViewHolder {
            TextView titleView;
            TextView subtitleView;
        }

        private class ChildViewHolder {
            TextView nameView;
        }
    }
}
