/*
 * A full-screen Android dialog for editing one reminder's schedule days and label. The constructor
 * copies the given reminder into a working copy, and the seven day checkboxes, the quick-select
 * buttons and the label field all write only into that copy. Calling open() shows the dialog, and
 * the first show runs onCreate, which inflates and sizes the window, binds views, attaches
 * listeners and then fills the widgets from the working copy. Each checkbox change rebuilds the
 * working day set from all seven boxes and refreshes the count text and the save button. Save and
 * apply hand the working copy to the listener, delete hands over the original, and close, cancel,
 * back or an outside touch report onCancel.
 */
package com.obremex.mathstricks.reminder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.mathstricks.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class EditReminderDialog extends Dialog {

    // Callback interface
    public interface EditReminderListener {
        /**
         * onSave and onApply receive the edited working copy, onDelete receives the reminder
         * passed to the constructor, and onCancel carries no data.
         */
        void onSave(Reminder.ReminderData reminder);
        void onDelete(Reminder.ReminderData reminder);
        void onCancel();
        void onApply(Reminder.ReminderData reminder);
    }

    /**
     * May be null; every callback site checks it before calling, so the dialog still dismisses
     * without a listener.
     */
    private EditReminderListener listener;
    /**
     * Kept unchanged for delete and for logging, so edits made in the dialog never reach it
     * through this class.
     */
    private Reminder.ReminderData originalReminder;
    /**
     * The only object the widgets modify; its day set is replaced wholesale by readSelectedDays on
     * every checkbox change.
     */
    private Reminder.ReminderData workingReminder;

    // UI Components
    private ImageButton closeButton;
    private Button applyButton;
    private TextView titleText;
    private TextView summaryText;
    private TextView selectedDaysText;
    private Button selectWeekdaysButton;
    private Button selectWeekendsButton;
    private Button selectAllButton;
    private Button clearDaysButton;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;
    private CheckBox sundayCheckBox;
    private EditText labelInput;
    private Button clearLabelButton;
    private Button deleteButton;
    private Button cancelButton;
    private Button saveButton;

    /**
     * The working copy is made here, before onCreate, so populateFields and the listeners always
     * find it ready.
     */
    public EditReminderDialog(Context context,
                              Reminder.ReminderData reminder,
                              EditReminderListener listener) {
        super(context, R.style.AppTheme_FullScreenDialog);
        this.originalReminder = reminder;
        this.workingReminder = copyReminder(reminder);
        this.listener = listener;
    }

    /**
     * Creates the dialog and shows it.
     */
    public static EditReminderDialog open(Context context,
                                          Reminder.ReminderData reminder,
                                          EditReminderListener listener) {
        Log.d("EditReminderDialog", "=== EDIT DIALOG OPENING ===");
        Log.d("EditReminderDialog", "Received schedule days: " + reminder.getScheduleDays());
        Log.d("EditReminderDialog", "Should show selected: " + reminder.getDaysDisplay());

        EditReminderDialog dialog = new EditReminderDialog(context, reminder, listener);
        dialog.show();
        Log.d("EditReminderDialog", "Dialog opened, day loading should be complete");
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView adds content, which is why
        // it comes right after super.onCreate.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null root because the dialog window, not a parent view, supplies the
        // layout parameters, which setupWindow then overrides.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_reminder, null);
        setContentView(view);

        // Sizing runs after setContentView so the window attributes it sets apply to the content
        // just installed.
        setupWindow();
        bindViews(view);
        // Listeners are attached before populating, so the setChecked and setText calls made while
        // loading fire them: the day set is rebuilt from the checkboxes and the label is stored
        // trimmed.
        setupClickListeners();

        // Populate fields after all views are bound
        populateFields();

        // A back press or outside touch cancels the dialog and reaches onCancel through the
        // listener below; dismiss() from the buttons does not fire it, so those buttons call
        // onCancel themselves.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    @Override
    public void show() {
        // The animation style is set after super.show(), when the window exists; the null check
        // guards the window getter.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.windowAnimations = R.style.DialogAnimation;
            getWindow().setAttributes(params);
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // The transparent drawable replaces the window's default background, so only what the
            // inflated layout draws is visible over the dimmed screen.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();

            // Set dialog size to 95% width and 85% height
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.95);
            // The cast truncates: a 1080 by 2400 pixel display gives a window of 1026 by 2040
            // pixels.
            params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.85);

            window.setAttributes(params);

            // Dims the activity behind to 70 percent while the dialog is up.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.7f);

            // Resize the layout when the keyboard is shown
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    // --- Helper Methods ---

    private Reminder.ReminderData copyReminder(Reminder.ReminderData original) {
        // The days go into a fresh HashSet, so changing the working copy's set object leaves the
        // original's set untouched; label and enabled flag are copied as values.
        Reminder.ReminderData copy = new Reminder.ReminderData();
        copy.setTime(original.getTime());
        copy.setScheduleDays(new HashSet<>(original.getScheduleDays()));
        copy.setLabel(original.getLabel());
        copy.setEnabled(original.isEnabled());
        return copy;
    }

    /**
     * Maps the java.util.Calendar day constants, SUNDAY through SATURDAY, to localized names for
     * logging; any other value, such as 9, yields "Unknown(9)".
     */
    private String getDayName(int day) {
        switch (day) {
            case Calendar.SUNDAY: return getContext().getString(R.string.sunday);
            case Calendar.MONDAY: return getContext().getString(R.string.monday);
            case Calendar.TUESDAY: return getContext().getString(R.string.tuesday);
            case Calendar.WEDNESDAY: return getContext().getString(R.string.wednesday);
            case Calendar.THURSDAY: return getContext().getString(R.string.thursday);
            case Calendar.FRIDAY: return getContext().getString(R.string.friday);
            case Calendar.SATURDAY: return getContext().getString(R.string.saturday);
            default: return "Unknown(" + day + ")";
        }
    }

    /**
     * Identifies the checkbox by reference comparison against the bound fields, giving a localized
     * day name for the change log, or "Unknown" for any other button.
     */
    private String getCheckboxDay(CompoundButton checkBox) {
        if (checkBox == sundayCheckBox) return getContext().getString(R.string.sunday);
        if (checkBox == mondayCheckBox) return getContext().getString(R.string.monday);
        if (checkBox == tuesdayCheckBox) return getContext().getString(R.string.tuesday);
        if (checkBox == wednesdayCheckBox) return getContext().getString(R.string.wednesday);
        if (checkBox == thursdayCheckBox) return getContext().getString(R.string.thursday);
        if (checkBox == fridayCheckBox) return getContext().getString(R.string.friday);
        if (checkBox == saturdayCheckBox) return getContext().getString(R.string.saturday);
        return "Unknown";
    }

    /**
     * Every lookup can return null if the layout lacks that id; the day checkboxes are
     * null-checked everywhere, but the other views are used directly afterwards.
     */
    private void bindViews(View view) {
        titleText = view.findViewById(R.id.txt_dialog_title);
        closeButton = view.findViewById(R.id.btn_dialog_close);
        summaryText = view.findViewById(R.id.txt_reminder_summary);
        applyButton = view.findViewById(R.id.btnApply);
        selectedDaysText = view.findViewById(R.id.text_selected_days);
        selectWeekdaysButton = view.findViewById(R.id.btn_select_weekdays);
        selectWeekendsButton = view.findViewById(R.id.btn_select_weekends);
        selectAllButton = view.findViewById(R.id.btn_select_all);
        clearDaysButton = view.findViewById(R.id.btn_clear_days);
        mondayCheckBox = view.findViewById(R.id.day_mon);
        tuesdayCheckBox = view.findViewById(R.id.day_tue);
        wednesdayCheckBox = view.findViewById(R.id.day_wed);
        thursdayCheckBox = view.findViewById(R.id.day_thu);
        fridayCheckBox = view.findViewById(R.id.day_fri);
        saturdayCheckBox = view.findViewById(R.id.day_sat);
        sundayCheckBox = view.findViewById(R.id.day_sun);
        labelInput = view.findViewById(R.id.field_label_input);
        clearLabelButton = view.findViewById(R.id.btn_clear_label);
        deleteButton = view.findViewById(R.id.btnDelete);
        cancelButton = view.findViewById(R.id.btnCancel);
        saveButton = view.findViewById(R.id.btnSave);

        // Log all checkboxes to ensure they exist
        Log.d("EditReminderDialog", "Checkbox references found:");
        Log.d("EditReminderDialog", "  Sunday: " + (sundayCheckBox != null));
        Log.d("EditReminderDialog", "  Monday: " + (mondayCheckBox != null));
        Log.d("EditReminderDialog", "  Tuesday: " + (tuesdayCheckBox != null));
        Log.d("EditReminderDialog", "  Wednesday: " + (wednesdayCheckBox != null));
        Log.d("EditReminderDialog", "  Thursday: " + (thursdayCheckBox != null));
        Log.d("EditReminderDialog", "  Friday: " + (fridayCheckBox != null));
        Log.d("EditReminderDialog", "  Saturday: " + (saturdayCheckBox != null));
    }

    /**
     * Runs once from onCreate after bindViews and setupClickListeners, filling title, summary,
     * checkboxes and label from the working copy.
     */
    private void populateFields() {
        Log.d("EditReminderDialog", "=== LOADING REMINDER DATA ===");
        Log.d("EditReminderDialog", "Original schedule days: " + originalReminder.getScheduleDays());
        Log.d("EditReminderDialog", "Working schedule days: " + workingReminder.getScheduleDays());
        Log.d("EditReminderDialog", "Days display: " + workingReminder.getDaysDisplay());

        // Header & summary
        String title = String.format(getContext().getString(R.string.format_reminder_format_title), workingReminder.getTimeDisplay());
        // The title format string receives the reminder's time display as its single argument.
        titleText.setText(title);
        summaryText.setText(workingReminder.getTimeDisplay());

        // Apply days to checkboxes
        applyDaySelections(workingReminder);

        // Label
        if (workingReminder.getLabel() != null) {
            // A null label leaves the field empty; a non-null one fires the TextWatcher, which
            // stores it back trimmed.
            labelInput.setText(workingReminder.getLabel());
        }

        // Update UI text
        refreshDaysLabel();

        Log.d("EditReminderDialog", "=== LOADING COMPLETE ===");
    }

    /**
     * Clears all seven boxes first, then checks one box per day constant in the set; values
     * outside Sunday to Saturday are logged and skipped.
     */
    private void applyDaySelections(Reminder.ReminderData reminder) {
        Set<Integer> days = reminder.getScheduleDays();

        Log.d("EditReminderDialog", "=== LOADING DAY SELECTIONS ===");
        Log.d("EditReminderDialog", "Loading day selections: " + days);
        Log.d("EditReminderDialog", "Total days to load: " + days.size());

        // First, uncheck all days
        uncheckDays();

        // Then check only the selected days
        for (Integer day : days) {
            Log.d("EditReminderDialog", "Processing day " + day + " (" + getDayName(day) + ")");
            // Each successful setChecked that changes state triggers the shared day listener,
            // which rebuilds the working day set from all boxes.
            switch (day) {
                case Calendar.SUNDAY:
                    if (sundayCheckBox != null) {
                        sundayCheckBox.setChecked(true);
                        Log.d("EditReminderDialog", "✅ Sunday checkbox checked");
                    } else {
                        Log.w("EditReminderDialog", "❌ Sunday checkbox is null!");
                    }
                    break;
                case Calendar.MONDAY:
                    if (mondayCheckBox != null) {
                        mondayCheckBox.setChecked(true);
                        Log.d("EditReminderDialog", "✅ Monday checkbox checked");
                    } else {
                        Log.w("EditReminderDialog", "❌ Monday checkbox is null!");
                    }
                    break;
                case Calendar.TUESDAY:
                    if (tuesdayCheckBox != null) {
                        tuesdayCheckBox.setChecked(true);
                        Log.d("EditReminderDialog", "✅ Tuesday checkbox checked");
                    } else {
                        Log.w("EditReminderDialog", "❌ Tuesday checkbox is null!");
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (wednesdayCheckBox != null) {
                        wednesdayCheckBox.setChecked(true);
                        Log.d("EditReminderDialog", "✅ Wednesday checkbox checked");
                    } else {
                        Log.w("EditReminderDialog", "❌ Wednesday checkbox is null!");
                    }
                    break;
                case Calendar.THURSDAY:
                    if (thursdayCheckBox != null) {
                        thursdayCheckBox.setChecked(true);
                        Log.d("EditReminderDialog", "✅ Thursday checkbox checked");
                    } else {
                        Log.w("EditReminderDialog", "❌ Thursday checkbox is null!");
                    }
                    break;
                case Calendar.FRIDAY:
                    if (fridayCheckBox != null) {
                        fridayCheckBox.setChecked(true);
                        Log.d("EditReminderDialog", "✅ Friday checkbox checked");
                    } else {
                        Log.w("EditReminderDialog", "❌ Friday checkbox is null!");
                    }
                    break;
                case Calendar.SATURDAY:
                    if (saturdayCheckBox != null) {
                        saturdayCheckBox.setChecked(true);
                        Log.d("EditReminderDialog", "✅ Saturday checkbox checked");
                    } else {
                        Log.w("EditReminderDialog", "❌ Saturday checkbox is null!");
                    }
                    break;
                default:
                    Log.w("EditReminderDialog", "⚠️ Unknown day value: " + day);
                    break;
            }
        }
        Log.d("EditReminderDialog", "=== FINISHED LOADING DAYS ===");
        // Logs the final state of every bound box so the loaded selection can be compared with the
        // set that was read.
        logCheckStates();
    }

    /**
     * Null boxes are skipped; unchecking a box that was checked fires the day listener.
     */
    private void uncheckDays() {
        Log.d("EditReminderDialog", "Resetting all day checkboxes...");
        if (sundayCheckBox != null) sundayCheckBox.setChecked(false);
        if (mondayCheckBox != null) mondayCheckBox.setChecked(false);
        if (tuesdayCheckBox != null) tuesdayCheckBox.setChecked(false);
        if (wednesdayCheckBox != null) wednesdayCheckBox.setChecked(false);
        if (thursdayCheckBox != null) thursdayCheckBox.setChecked(false);
        if (fridayCheckBox != null) fridayCheckBox.setChecked(false);
        if (saturdayCheckBox != null) saturdayCheckBox.setChecked(false);
    }

    /**
     * Counts the working day set and picks the singular unit only for exactly one day, so 0 gives
     * "days" and 1 gives "day".
     */
    private void refreshDaysLabel() {
        final int count = workingReminder.getScheduleDays().size();
        String unit = (count == 1)
                ? getContext().getString(R.string.common_day)
                : getContext().getString(R.string.common_days);
        String text = String.format(
                getContext().getString(R.string.format_days_selected),
                count,
                unit
        );
        selectedDaysText.setText(text);
        // With zero days the save button is disabled and drawn at half opacity; any day re-enables
        // it at full opacity.
        saveButton.setEnabled(count > 0);
        saveButton.setAlpha(count > 0 ? 1.0f : 0.5f);
    }

    private void setupClickListeners() {
        // Close reports a cancel and dismisses without touching the original reminder.
        closeButton.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
            dismiss();
        });
        applyButton.setOnClickListener(v -> {
            // Unlike save, apply passes the working copy without the at-least-one-day check.
            if (listener != null) listener.onApply(workingReminder);
            dismiss();
        });
        // Each quick-select button only sets checkbox states; the day listener then updates the
        // working set and the label text.
        selectWeekdaysButton.setOnClickListener(v -> selectWeekdays());
        selectWeekendsButton.setOnClickListener(v -> selectWeekends());
        selectAllButton.setOnClickListener(v -> selectAllDays());
        clearDaysButton.setOnClickListener(v -> clearDays());

        // Shared by all seven boxes: it ignores which box changed and re-reads every box, so the
        // working set always mirrors the full checkbox state.
        CompoundButton.OnCheckedChangeListener dayChangeListener = (buttonView, isChecked) -> {
            Log.d("EditReminderDialog", getCheckboxDay(buttonView)
                    + " checkbox changed to: " + isChecked);
            readSelectedDays();
            refreshDaysLabel();
        };
        if (mondayCheckBox != null) mondayCheckBox.setOnCheckedChangeListener(dayChangeListener);
        if (tuesdayCheckBox != null) tuesdayCheckBox.setOnCheckedChangeListener(dayChangeListener);
        if (wednesdayCheckBox != null) wednesdayCheckBox.setOnCheckedChangeListener(dayChangeListener);
        if (thursdayCheckBox != null) thursdayCheckBox.setOnCheckedChangeListener(dayChangeListener);
        if (fridayCheckBox != null) fridayCheckBox.setOnCheckedChangeListener(dayChangeListener);
        if (saturdayCheckBox != null) saturdayCheckBox.setOnCheckedChangeListener(dayChangeListener);
        if (sundayCheckBox != null) sundayCheckBox.setOnCheckedChangeListener(dayChangeListener);

        labelInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every keystroke, storing the trimmed text, so "  gym " is saved as
                // "gym"; an emptied field stores an empty string, not null.
                workingReminder.setLabel(s.toString().trim());
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        clearLabelButton.setOnClickListener(v -> {
            // Clearing the text first fires the watcher, which stores an empty string, and the
            // next line then overwrites it with null, so null is the final label.
            labelInput.setText("");
            workingReminder.setLabel(null);
        });
        deleteButton.setOnClickListener(v -> {
            // Deletion names the original reminder, so any unsaved edits in the working copy are
            // dropped.
            if (listener != null) listener.onDelete(originalReminder);
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
            dismiss();
        });
        saveButton.setOnClickListener(v -> {
            // A second guard behind the disabled button: with no days it shows a toast and keeps
            // the dialog open.
            if (hasSelectedDays()) {
                Log.d("EditReminderDialog", "Saving changes with days: " + workingReminder.getScheduleDays());
                if (listener != null) listener.onSave(workingReminder);
                dismiss();
            }
        });
    }

    /**
     * Checks all seven boxes; each box that was unchecked fires one listener rebuild.
     */
    private void selectAllDays() {
        Log.d("EditReminderDialog", "Selecting all days...");
        if (mondayCheckBox != null) mondayCheckBox.setChecked(true);
        if (tuesdayCheckBox != null) tuesdayCheckBox.setChecked(true);
        if (wednesdayCheckBox != null) wednesdayCheckBox.setChecked(true);
        if (thursdayCheckBox != null) thursdayCheckBox.setChecked(true);
        if (fridayCheckBox != null) fridayCheckBox.setChecked(true);
        if (saturdayCheckBox != null) saturdayCheckBox.setChecked(true);
        if (sundayCheckBox != null) sundayCheckBox.setChecked(true);
    }

    /**
     * From all checked, only Saturday and Sunday change, firing two rebuilds and leaving five
     * days: Monday through Friday.
     */
    private void selectWeekdays() {
        Log.d("EditReminderDialog", "Selecting weekdays...");
        if (mondayCheckBox != null) mondayCheckBox.setChecked(true);
        if (tuesdayCheckBox != null) tuesdayCheckBox.setChecked(true);
        if (wednesdayCheckBox != null) wednesdayCheckBox.setChecked(true);
        if (thursdayCheckBox != null) thursdayCheckBox.setChecked(true);
        if (fridayCheckBox != null) fridayCheckBox.setChecked(true);
        if (saturdayCheckBox != null) saturdayCheckBox.setChecked(false);
        if (sundayCheckBox != null) sundayCheckBox.setChecked(false);
    }

    /**
     * Leaves exactly Saturday and Sunday checked, so the label then reports 2 days.
     */
    private void selectWeekends() {
        Log.d("EditReminderDialog", "Selecting weekends...");
        if (mondayCheckBox != null) mondayCheckBox.setChecked(false);
        if (tuesdayCheckBox != null) tuesdayCheckBox.setChecked(false);
        if (wednesdayCheckBox != null) wednesdayCheckBox.setChecked(false);
        if (thursdayCheckBox != null) thursdayCheckBox.setChecked(false);
        if (fridayCheckBox != null) fridayCheckBox.setChecked(false);
        if (saturdayCheckBox != null) saturdayCheckBox.setChecked(true);
        if (sundayCheckBox != null) sundayCheckBox.setChecked(true);
    }

    /**
     * Unchecking every box ends with an empty working set, which disables save through
     * refreshDaysLabel.
     */
    private void clearDays() {
        Log.d("EditReminderDialog", "Clearing all days...");
        if (mondayCheckBox != null) mondayCheckBox.setChecked(false);
        if (tuesdayCheckBox != null) tuesdayCheckBox.setChecked(false);
        if (wednesdayCheckBox != null) wednesdayCheckBox.setChecked(false);
        if (thursdayCheckBox != null) thursdayCheckBox.setChecked(false);
        if (fridayCheckBox != null) fridayCheckBox.setChecked(false);
        if (saturdayCheckBox != null) saturdayCheckBox.setChecked(false);
        if (sundayCheckBox != null) sundayCheckBox.setChecked(false);
    }

    /**
     * Builds a new set from the checkbox states rather than toggling one day, so repeated or
     * out-of-order events cannot leave stale days; a missing checkbox never adds its day.
     */
    private void readSelectedDays() {
        Set<Integer> selectedDays = new HashSet<>();
        if (mondayCheckBox != null && mondayCheckBox.isChecked()) selectedDays.add(Calendar.MONDAY);
        if (tuesdayCheckBox != null && tuesdayCheckBox.isChecked()) selectedDays.add(Calendar.TUESDAY);
        if (wednesdayCheckBox != null && wednesdayCheckBox.isChecked()) selectedDays.add(Calendar.WEDNESDAY);
        if (thursdayCheckBox != null && thursdayCheckBox.isChecked()) selectedDays.add(Calendar.THURSDAY);
        if (fridayCheckBox != null && fridayCheckBox.isChecked()) selectedDays.add(Calendar.FRIDAY);
        if (saturdayCheckBox != null && saturdayCheckBox.isChecked()) selectedDays.add(Calendar.SATURDAY);
        if (sundayCheckBox != null && sundayCheckBox.isChecked()) selectedDays.add(Calendar.SUNDAY);
        Log.d("EditReminderDialog", "Updated working schedule days to: " + selectedDays);
        // Replaces the working copy's day set, which getScheduleDays then supplies to
        // refreshDaysLabel and save.
        workingReminder.setScheduleDays(selectedDays);
    }

    /**
     * Has a side effect: when the working set is empty it shows a short toast before returning
     * false.
     */
    private boolean hasSelectedDays() {
        if (workingReminder.getScheduleDays().isEmpty()) {
            Toast.makeText(getContext(), getContext().getString(R.string.error_select_at_least_one_day), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Logs only the boxes that were bound, Sunday first, matching the order used in bindViews.
     */
    private void logCheckStates() {
        Log.d("EditReminderDialog", "=== VERIFYING CHECKBOX STATES ===");
        if (sundayCheckBox != null) Log.d("EditReminderDialog", "Sunday checked: " + sundayCheckBox.isChecked());
        if (mondayCheckBox != null) Log.d("EditReminderDialog", "Monday checked: " + mondayCheckBox.isChecked());
        if (tuesdayCheckBox != null) Log.d("EditReminderDialog", "Tuesday checked: " + tuesdayCheckBox.isChecked());
        if (wednesdayCheckBox != null) Log.d("EditReminderDialog", "Wednesday checked: " + wednesdayCheckBox.isChecked());
        if (thursdayCheckBox != null) Log.d("EditReminderDialog", "Thursday checked: " + thursdayCheckBox.isChecked());
        if (fridayCheckBox != null) Log.d("EditReminderDialog", "Friday checked: " + fridayCheckBox.isChecked());
        if (saturdayCheckBox != null) Log.d("EditReminderDialog", "Saturday checked: " + saturdayCheckBox.isChecked());
        Log.d("EditReminderDialog", "=== VERIFICATION COMPLETE ===");
    }
}
