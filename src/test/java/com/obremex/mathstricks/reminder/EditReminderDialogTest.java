/*
 * Checks how EditReminderDialog edits a reminder's days and label, and which listener callback
 * each button fires. Before each test a reminder at 07:30 on days 2 and 4 labelled "Practice" is
 * opened in a dialog whose listener records each call's name and argument. The assertions show the
 * dialog works on a copy: Save hands over data with the edits while the original keeps its days
 * and label, and Delete hands over the original instance itself.
 */
package com.obremex.mathstricks.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditReminderDialogTest {

    /**
     * Parallel lists: received.get(i) holds the argument of calls.get(i), with null recorded for
     * cancel.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Reminder.ReminderData> received = new ArrayList<>();
    private Reminder.ReminderData reminder;
    private EditReminderDialog dialog;

    @Before
    public void open() {
        reminder = new Reminder.ReminderData();
        // Time is stored in minutes after midnight: 7 * 60 + 30 = 450 is shown as 07:30.
        reminder.setTime(7 * 60 + 30);
        reminder.setScheduleDays(new HashSet<>(Arrays.asList(2, 4)));
        reminder.setLabel("Practice");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Calling open() again inside a test replaces the dialog field, while every dialog opened
        // still records into the same two lists.
        dialog = EditReminderDialog.open(activity, reminder, new EditReminderDialog.EditReminderListener() {
            @Override public void onSave(Reminder.ReminderData r) { record("save", r); }
            @Override public void onDelete(Reminder.ReminderData r) { record("delete", r); }
            @Override public void onCancel() { record("cancel", null); }
            @Override public void onApply(Reminder.ReminderData r) { record("apply", r); }
        });
    }

    private void record(String call, Reminder.ReminderData data) {
        calls.add(call);
        received.add(data);
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    private static Set<Integer> days(Integer... days) {
        return new HashSet<>(Arrays.asList(days));
    }

    @Test
    public void daysAndLabelEditedThenSaved() {
        assertEquals("Reminder at 07:30", ((android.widget.TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());
        assertEquals("2 days selected", ((android.widget.TextView) dialog.findViewById(R.id.text_selected_days)).getText().toString());

        // Tapping Sunday and then the weekends button leaves two days; the weekends button
        // therefore sets the selection rather than adding to it.
        click(R.id.day_sun);
        click(R.id.btn_select_weekends);
        assertEquals("2 days selected", ((android.widget.TextView) dialog.findViewById(R.id.text_selected_days)).getText().toString());
        // Toggling Saturday off leaves one day, which is saved as day 1, the other day the
        // weekends button selected.
        click(R.id.day_sat);
        assertEquals("1 day selected", ((android.widget.TextView) dialog.findViewById(R.id.text_selected_days)).getText().toString());
        ((EditText) dialog.findViewById(R.id.field_label_input)).setText("  Evening  ");
        click(R.id.btnSave);

        assertEquals(Arrays.asList("save"), calls);
        Reminder.ReminderData saved = received.get(0);
        assertEquals(days(1), saved.getScheduleDays());
        assertEquals("Evening", saved.getLabel());
        assertEquals(7 * 60 + 30, saved.getTime());
        // The original reminder is unchanged after Save.
        assertEquals(days(2, 4), reminder.getScheduleDays());
        assertEquals("Practice", reminder.getLabel());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveDisabledWithNoDayButApplyStillSends() {
        // Select all gives 7 days, weekdays then clear empties the set, and clearing the label
        // makes it null.
        click(R.id.btn_select_all);
        assertEquals("7 days selected", ((android.widget.TextView) dialog.findViewById(R.id.text_selected_days)).getText().toString());
        click(R.id.btn_select_weekdays);
        click(R.id.btn_clear_days);
        click(R.id.btn_clear_label);

        // With no day chosen, Save is disabled and clicking it fires no callback.
        assertFalse(dialog.findViewById(R.id.btnSave).isEnabled());
        click(R.id.btnSave);
        assertTrue(calls.isEmpty());

        // Apply still fires, sending the empty day set and the null label.
        click(R.id.btnApply);
        assertEquals(Arrays.asList("apply"), calls);
        assertEquals(days(), received.get(0).getScheduleDays());
        assertNull(received.get(0).getLabel());
    }

    @Test
    public void deleteSendsOriginalAndCancelPathsReportOnce() {
        click(R.id.btnDelete);
        // assertSame requires the very instance given to open, not an equal copy.
        assertSame(reminder, received.get(0));

        // Each fresh dialog reports cancel exactly once, whether through its Cancel button or
        // through Dialog.cancel, whose callback runs only after the main looper is idled.
        open();
        click(R.id.btnCancel);
        open();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("delete", "cancel", "cancel"), calls);
    }
}
