package enums;

/** The outcome of a workout task shown on the result dialog; Nill is none. */
public enum TaskStatus {
    Nill
}
