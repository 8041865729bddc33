package earth.rasull.forestgrass.alarmclock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import earth.rasull.forestgrass.alarmclock.view.alarmView.AlarmClockActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs it in its host, Robolectric, prints the text of each visible view and
 * writes a PNG of the screen. Options: -Dlang=en|ru picks the language on the language screen
 * first, as a user does; -Dalarm=ID opens the alarm screen with the intent the alarm broadcast
 * sends; -Dshot=PATH names the PNG (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer plays any media for a few seconds.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no lang given, the screen is left as the first start shows it.
        String lang = System.getProperty("lang", "");
        if (!lang.isEmpty()) {
            // The tag must be a language the screen offers. Otherwise findViewWithTag gives null
            // and the start throws.
            RadioGroup group = activity.findViewById(R.id.languageSelector);
            ((RadioButton) group.findViewWithTag(lang)).setChecked(true);
            activity.findViewById(R.id.buttonSaveLanguage).performClick();
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The restart intent the save button started, as the app would get it after the
            // choice.
            activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        }
        String alarm = System.getProperty("alarm", "");
        if (!alarm.isEmpty()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmClockActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // The ID must be a whole number, or parseInt throws.
            intent.putExtra("alarmClockId", Integer.parseInt(alarm));
            // The alarm rings on a locked phone; the screen asks the keyguard to go away.
            shadowOf((KeyguardManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
            activity = Robolectric.buildActivity(AlarmClockActivity.class, intent).setup().get();
        }
        // Lets the app's background work and its posted results run for a while.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // Drawables are shown in their final state rather than part way through a change.
        root.jumpDrawablesToCurrentState();
        // An exact 480 by 800 px screen, the size of the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root, "");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + shot);
    }

    private static void printTexts(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // One more space of indent for each level of depth.
                printTexts(group.getChildAt(i), indent + " ");
            }
        }
    }
}
