/*
 * Holds one reminder's settings in ReminderData and formats them for display: getTimeDisplay turns
 * the minute count into a clock string, and getDaysDisplay lists the schedule days by name.
 */
package com.obremex.mathstricks.reminder;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * A daily practice reminder: its time, the days it repeats on and a label.
 */
public class Reminder {

    public static class ReminderData {
        private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

        /** Minutes after midnight. */
        private int time;
        /** Calendar day numbers, Sunday = 1 to Saturday = 7. */
        private Set<Integer> scheduleDays = new HashSet<>();
        private String label;
        /**
         * New reminders start enabled.
         */
        private boolean enabled = true;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public Set<Integer> getScheduleDays() {
            // Returns the stored set itself, so changes made through it alter this reminder.
            return scheduleDays;
        }

        /** Keeps the given set itself, so a set that is being iterated is never changed here. */
        public void setScheduleDays(Set<Integer> scheduleDays) {
            this.scheduleDays = scheduleDays;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getTimeDisplay() {
            // Locale.US keeps the digits ASCII; 545 minutes gives 09:05.
            return String.format(Locale.US, "%02d:%02d", time / 60, time % 60);
        }

        public String getDaysDisplay() {
            StringBuilder days = new StringBuilder();
            // A sorted copy orders the days from Sunday, and numbers outside 1 to 7 are skipped:
            // {7, 2, 1, 9} gives "Sun, Mon, Sat", and an empty set gives an empty string.
            for (int day : new TreeSet<>(scheduleDays)) {
                if (day >= 1 && day <= 7) {
                    days.append(days.length() > 0 ? ", " : "").append(DAY_NAMES[day - 1]);
                }
            }
            return days.toString();
        }
    }
}
