package app.util;

/**
 * Numeric parsing helpers.
 */
public class ParseUtils {

    /**
     * Parses an integer from any object's string representation.
     * Invalid values keep the provided default.
     */
    public static <T> int parseIntOrDefault(T value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Works through the string form, so "42" and Integer 42 both parse, while "4.2" or "
            // 42" fall back to the default.
            return Integer.parseInt(String.valueOf(value));
        } catch (Exception ignored) {
            return defaultValue;
        }
    }
}
