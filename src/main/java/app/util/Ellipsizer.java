package app.util;

public class Ellipsizer {
    // Cuts the value so that, together with the ellipsis, it fits maxChars, keeping at least one character.
    public static String ellipsize(String value, int maxChars, String ellipsis) {
        if (!EmptyChecks.isNullOrEmpty(value) && value.length() > maxChars) {
            // A null ellipsis is treated as an empty one.
            int end = EmptyChecks.isNullOrEmpty(ellipsis) ? 0 : ellipsis.length();
            // At least one character is kept, so with a long ellipsis the result can exceed
            // maxChars; for example maxChars 2 with "..." gives one character plus "...".
            end = Math.max(1, maxChars - end);
            return value.substring(0, end) + (ellipsis == null ? "" : ellipsis);
        }
        return value;
    }
}
