package screen;

/** The screens whose use is counted. */
public enum ScreenType {
    TASK_LIST
}
