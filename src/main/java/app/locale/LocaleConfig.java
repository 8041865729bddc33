package app.locale;

import java.util.Arrays;
import java.util.List;

/**
 * The languages the app has strings for; each has a lang_<code> radio button and a values-<code>
 * folder.
 */
public class LocaleConfig {
    /**
     * LocaleStore checks membership only, so a code outside this list is ignored.
     */
    public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "ru");
}
