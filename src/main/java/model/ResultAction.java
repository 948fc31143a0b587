/*
 * Lists the follow-up actions and turns a dialog's result code back into one of them.
 */
package model;

/**
 * What to do after a round or one of its dialogs. A dialog returns the action's ordinal as its
 * result code, so RESULT_CANCELED (0) is NA.
 */
public enum ResultAction {
    NA, EndTest, PlayAgain, Home, Switch, Ok, Quit, Resume;

    /** Never null: an unknown code, like RESULT_OK (-1), is NA too. */
    public static ResultAction fromValue(int resultCode) {
        // Codes 1 to 7 index the constants, so 3 gives Home; 0, negatives and 8 upward give NA.
        return resultCode > 0 && resultCode < values().length ? values()[resultCode] : NA;
    }
}
