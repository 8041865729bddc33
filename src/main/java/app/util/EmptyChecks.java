package app.util;

import java.util.List;

/**
 * Small null and empty checks.
 */
public class EmptyChecks {

    /**
     * Returns true when a string is missing or empty.
     */
    public static boolean isNullOrEmpty(String value) {
        // A string of only spaces counts as not empty.
        return value == null || value.length() == 0;
    }

    /**
     * Returns true when a list is missing or has no items.
     */
    public static <T> boolean isEmptyList(List<T> value) {
        return value == null || value.size() == 0;
    }

    /**
     * Returns true when an object reference is present.
     */
    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * Returns true when a string is present and not empty.
     */
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Returns true when a list contains at least one item.
     */
    public static <T> boolean isNotEmptyList(List<T> value) {
        return value != null && value.size() > 0;
    }
}
