/*
 * Generates problems exactly as an ordinary Task does. It also carries a trick id, and
 * isSpecificTrick answers true so callers can tell these tasks apart.
 */
package tasks;

/** A problem that practises one trick, e.g. "x11" (times eleven) or "sq5" (squares ending in 5). */
public class TrickTask extends Task {

    private final String trickId;

    public TrickTask(String type, String op, int[] range, double duration, String hint, String trickId) {
        super(type, op, range, duration, hint);
        this.trickId = trickId;
    }

    public String getTrickId() {
        return trickId;
    }

    @Override
    public boolean isSpecificTrick() {
        return true;
    }
}
