/*
 * Recursive-descent parser: sum handles + and -, product handles × and ÷, unary handles signs and
 * ^, and primary handles numbers, roots, parentheses and ². Each rule returns a Node lambda, so
 * parse builds the tree once and evaluate recomputes the value on every call. pos is the shared
 * cursor, and eat advances it only on a match.
 */
package parser;

/**
 * Parses arithmetic as written on the tiles: + and -, × (or * or x) and ÷ (or /), ^ and ², √ (or
 * sqrt) before a number or parentheses, parentheses and decimals. Throws on anything else.
 */
public class ExpressionParser {

    public interface Node {
        double evaluate();
    }

    private final String text;
    private int pos;

    public ExpressionParser(String text) {
        // Only plain spaces are dropped; any other whitespace reaches a rule that cannot consume
        // it, and parsing throws.
        this.text = text.replace(" ", "");
    }

    public Node parse() {
        Node node = sum();
        // Trailing text that no rule consumed, such as the ")" in "2)", is rejected rather than
        // ignored.
        if (pos < text.length()) throw new IllegalArgumentException("Unexpected input at " + pos + ": " + text);
        return node;
    }

    private boolean eat(String token) {
        if (!text.startsWith(token, pos)) return false;
        pos += token.length();
        return true;
    }

    private Node sum() {
        Node node = product();
        while (true) {
            // Kept in a final local because the lambda must capture it. The loop makes 8-3-2 group
            // as (8-3)-2, which is 3.
            Node left = node;
            if (eat("+")) {
                Node right = product();
                node = () -> left.evaluate() + right.evaluate();
            } else if (eat("-")) {
                Node right = product();
                node = () -> left.evaluate() - right.evaluate();
            } else {
                return node;
            }
        }
    }

    private Node product() {
        Node node = unary();
        while (true) {
            Node left = node;
            if (eat("*") || eat("×") || eat("x")) {
                Node right = unary();
                node = () -> left.evaluate() * right.evaluate();
            } else if (eat("/") || eat("÷")) {
                Node right = unary();
                // This is double division, so 1/0 evaluates to Infinity instead of throwing.
                node = () -> left.evaluate() / right.evaluate();
            } else {
                return node;
            }
        }
    }

    /** A power binds tighter than a sign and groups from the right. */
    private Node unary() {
        // -2^2 parses as -(2^2) = -4, and 2^3^2 as 2^(3^2) = 512. The exponent may carry its own
        // sign, as in 2^-1 = 0.5.
        if (eat("-")) {
            Node operand = unary();
            return () -> -operand.evaluate();
        }
        Node base = primary();
        if (!eat("^")) return base;
        Node exponent = unary();
        return () -> Math.pow(base.evaluate(), exponent.evaluate());
    }

    private Node primary() {
        Node node;
        if (eat("√") || eat("sqrt")) {
            // The root takes only the next primary, so √4+5 is 7. √9² is √(9²) = 9, because the
            // inner primary consumes the ².
            Node operand = primary();
            node = () -> Math.sqrt(operand.evaluate());
        } else if (eat("(")) {
            node = sum();
            if (!eat(")")) throw new IllegalArgumentException("Missing ) in " + text);
        } else {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            // With no digit at pos, as in "*3", parseDouble throws NumberFormatException, which is
            // an IllegalArgumentException.
            double value = Double.parseDouble(text.substring(start, pos));
            node = () -> value;
        }
        if (!eat("²")) return node;
        Node squared = node;
        // The operand node is evaluated twice, once for each factor.
        return () -> squared.evaluate() * squared.evaluate();
    }
}
