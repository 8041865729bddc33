/*
 * Lets the user pick an app language once and applies the saved choice to a Context. attach shows
 * a layout with radio buttons only while no valid language is saved, checks the button matching
 * the current language resource, and wires the confirm button. Clicking that button stores the
 * checked button's tag under "lang" and restarts the launch activity in a new task. wrapContext
 * reads the saved code through LocaleStore and returns a Context whose configuration uses it.
 */
package app.locale;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.util.EmptyChecks;
import app.util.PrefsUtils;

import java.util.Locale;

public class LocaleSwitcher {
    private View container;
    private int groupId;
    private int buttonId;
    private int languageResId;

    /**
     * Requires attach to have set container and the three ids first.
     */
    private void bindRadioButtons() {
        Context context = container.getContext();
        // The language resource holds the current language code, which picks the radio button with
        // the id "lang_<code>".
        String lang = context.getString(languageResId);

        int langBtnId = context.getResources().getIdentifier("lang_" + lang, "id",
                context.getPackageName());
        RadioButton bt = container.findViewById(langBtnId);
        bt.setChecked(true);

        container.findViewById(buttonId).setOnClickListener(languageClickListener);
    }

    View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioGroup radioGroup = container.findViewById(groupId);
            int selectedId = radioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = container.findViewById(selectedId);
            // Each radio button's tag must hold its language code, since that string is what gets
            // saved.
            String lang = (String) radioButton.getTag();

            Context context = container.getContext();
            PrefsUtils.putString(context, "lang", lang);

            // makeRestartActivityTask clears the task and starts the launch activity afresh, so
            // every screen is recreated from scratch.
            context.startActivity(Intent.makeRestartActivityTask(context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName()).getComponent()));
        }
    };

    private static Context localize(Context context, String lang) {
        Locale locale = new Locale(lang);
        // The process-wide default locale changes too, which affects locale-dependent formatting
        // everywhere.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = updateConfigurationApi24(context, configuration, locale);
        } else {
            // This path changes the existing Resources in place and keeps the original context.
            updateConfigurationLegacy(context, configuration, locale);
        }

        return context;
    }

    public static Context wrapContext(Context context) {
        String lang = LocaleStore.getSavedLanguage(context);
        // With nothing valid saved, the context is returned unchanged.
        if (EmptyChecks.isNotEmpty(lang))
            return localize(context, lang);
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateConfigurationApi24(Context context, Configuration configuration,
                                                    Locale locale) {
        configuration.setLocale(locale);
        configuration.setLayoutDirection(configuration.locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static void updateConfigurationLegacy(Context context, Configuration configuration,
                                                  Locale locale) {
        configuration.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        context.getResources().updateConfiguration(configuration,
                context.getResources().getDisplayMetrics());
    }

    public boolean attach(Activity activity, int layoutId, int containerId, int languageId,
                          int buttonId, int groupId) {
        Context context = activity.getApplicationContext();
        // Returns false without touching the activity when a valid language is already saved, so
        // the picker is shown only until a choice is made.
        if (EmptyChecks.isNotEmpty(LocaleStore.getSavedLanguage(context))) {
            return false;
        }

        activity.setContentView(layoutId);
        // The ids of the button and group are resolved inside this container view.
        container = activity.findViewById(containerId);
        this.languageResId = languageId;
        this.buttonId = buttonId;
        this.groupId = groupId;
        bindRadioButtons();
        return true;
    }
}
