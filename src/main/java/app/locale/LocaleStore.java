/*
 * Returns the code saved under "lang" only when it is nonempty and indexOf finds it in
 * SUPPORTED_LANGUAGES; otherwise returns an empty string.
 */
package app.locale;

import android.content.Context;

import app.util.EmptyChecks;
import app.util.PrefsUtils;

public class LocaleStore {
    public static String getSavedLanguage(Context context) {
        String saved = PrefsUtils.getString(context, "lang", "");
        if (!EmptyChecks.isNullOrEmpty(saved)
                && LocaleConfig.SUPPORTED_LANGUAGES.indexOf(saved) != -1)
            return saved;
        return "";
    }
}
