/*
 * String helpers for padding, cutting to a length and trimming spaces; each turns null input into
 * an empty string instead of failing.
 */
package app.util;

/**
 * Small text formatting helpers.
 */
public class TextFormatter {

    /**
     * Pads either the start or end of a string until it reaches the requested length.
     */
    public static <T> String pad(T value, int targetLength, String fillValue, boolean prependPadding) {
        String text = value == null ? "" : String.valueOf(value);
        int missing = targetLength - text.length();
        // Adds fillValue once per missing character, so pad(7, 3, "0", true) gives "007"; a target
        // at or below the current length leaves the text unchanged.
        for (int index = 0; index < missing; index++) {
            if (prependPadding) {
                text = fillValue + text;
            } else {
                text = text + fillValue;
            }
        }
        return text;
    }

    /**
     * Keeps at most maxLength characters and appends the provided suffix.
     */
    public static String truncate(String value, int maxLength, String suffix) {
        if (EmptyChecks.isNullOrEmpty(value)) {
            return "";
        }
        if (value.length() <= maxLength) {
            return value;
        }
        String safeSuffix = suffix == null ? "" : suffix;
        // The result is maxLength characters plus the whole suffix, so ("abcdef", 3, "...") gives
        // "abc...".
        return value.substring(0, maxLength) + safeSuffix;
    }

    /**
     * Removes consecutive leading and trailing spaces.
     */
    public static String trimSpaces(String value) {
        if (value == null) {
            return "";
        }

        boolean skippingLeadingSpaces = true;
        String leadingTrimmed = "";
        for (int index = 0; index < value.length(); index++) {
            char token = value.charAt(index);
            // First pass keeps everything from the first non-space onward; only the space
            // character is dropped, tabs and other whitespace stay.
            if (token != ' ' || !skippingLeadingSpaces) {
                leadingTrimmed = leadingTrimmed + token;
                skippingLeadingSpaces = false;
            }
        }

        boolean skippingTrailingSpaces = true;
        String trimmed = "";
        for (int index = leadingTrimmed.length() - 1; index >= 0; index--) {
            char token = leadingTrimmed.charAt(index);
            // Second pass walks backward and drops spaces up to the last non-space, so "  a b  "
            // becomes "a b" and an all-space string becomes empty.
            if (token != ' ' || !skippingTrailingSpaces) {
                trimmed = token + trimmed;
                skippingTrailingSpaces = false;
            }
        }
        return trimmed;
    }
}
