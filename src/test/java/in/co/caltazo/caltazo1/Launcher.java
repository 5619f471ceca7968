/*
 * Drives the app screen by screen from its launcher activity. launch builds each activity from the
 * intent the previous screen started and lets it settle. It then renders the activity's decor view
 * to a numbered PNG through draw, and idles the main looper so that delayed work can start the
 * next screen. activityClass turns the intent's component name into the class that Robolectric
 * builds.
 */
package in.co.caltazo.caltazo1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import in.co.caltazo.caltazo1.Statics.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users start it: the launcher SplashActivity, then each screen it opens, against a
 * server stand-in that is already running (see README). Writes a PNG of each screen to target/screens/.
 * Not a test (its name keeps it out of the normal run): mvn -q test -Dtest=Launcher -Dstub.start=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("in.co.caltazo.caltazo1", SplashActivity.class.getName());
        // The loop stops after ten screens, or as soon as a screen starts nothing, so two screens
        // that open each other cannot loop forever. n also numbers the files: the first file is
        // 01-SplashActivity.png.
        for (int n = 1; intent != null && n <= 10; n++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            TestSupport.settle();
            File png = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
            draw(activity.getWindow().getDecorView(), png);
            System.out.println("[launcher] " + png.getPath());
            // Two seconds of looper time let work posted with a delay run before the started
            // intent is read. If nothing was started, intent becomes null and the loop ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component, either through setClassName above or through the
            // explicit intent the previous screen used.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class missing from the classpath fails the run instead of ending the walk quietly.
            throw new AssertionError(e);
        }
    }

    private static void draw(View decor, File file) throws IOException {
        DisplayMetrics m = decor.getResources().getDisplayMetrics();
        // The view is measured and laid out at the full display size first, because a view that
        // was never laid out has zero size and draws nothing. The qualifiers give 360x640dp at
        // xhdpi, which is 720x1280 pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, m.widthPixels, m.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
