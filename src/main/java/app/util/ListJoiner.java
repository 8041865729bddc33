package app.util;

import java.util.List;

public class ListJoiner {
    /**
     * Joins the items with the separator between each pair.
     */
    public static String join(List<String> items, String separator) {
        // An empty list gives an empty string, and a null item joins as "null".
        return String.join(separator, items);
    }
}
