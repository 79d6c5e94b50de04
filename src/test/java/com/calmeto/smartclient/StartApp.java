/*
 * Runs the app under Robolectric from WelcomeActivity to the screen it settles on, with
 * StandIn.rule giving each run a fresh server and reset statics. After the splash finishes,
 * screens that are already finishing are skipped, and the main looper gets five seconds of
 * simulated time. The last window's texts, and those of any showing dialog, are then printed and
 * drawn into a single PNG. Only the run without a login checks which screen it ends on.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.smartclient.activitys.LogoMainActivity;
import com.calmeto.smartclient.activitys.WelcomeActivity;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.calmeto.smartclient.activitys.WelcomeActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server, then the app from its launcher as a device opens it. The
 * splash counts down, then the texts of the screen it ends on are printed and it is saved as target/start.png.
 * With -Dstart.user and -Dstart.password a login is saved first, as the login screen keeps it with "remember".
 * Without them it is the test of the countdown, which ends on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    /**
     * The rule starts the server before this test, then closes the opened screens and stops the
     * server after it.
     */
    @Rule
    public final TestRule server = StandIn.rule();

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "");
        // The three preference keys are written before the splash is built, so every screen sees
        // them from its first start.
        if (!user.isEmpty()) {
            SharedPreferencesUtils.setData(RuntimeEnvironment.getApplication(), "username", user);
            SharedPreferencesUtils.setData(RuntimeEnvironment.getApplication(), "pass", System.getProperty("start.password", ""));
            SharedPreferencesUtils.setData(RuntimeEnvironment.getApplication(), "remember", "1");
        }
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs the splash's countdown on the main looper until it finishes itself, and fails after
        // 10 s of wall time.
        StandIn.idleUntil(splash::isFinishing);
        // When the splash finishes, its countdown label must read zero, with a trailing space.
        assertEquals("0 s ", ((TextView) splash.findViewById(R.id.time_tv)).getText().toString());
        Activity screen = next(splash);
        while (screen.isFinishing()) screen = next(screen);
        // Twenty rounds of 250 ms move the main looper 5 s in all, and the 20 ms real sleeps give
        // background replies time to arrive and be posted.
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\nTexts: " + texts(decor));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Under the mdpi qualifier one dp is one pixel, so the bitmap takes the decor view's
        // laid-out pixel size.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + texts(top));
            // Black at alpha 0x99 dims the screen behind the dialog, which is then centred,
            // clipped to its own size and filled white before its views are drawn.
            canvas.drawColor(0x99000000);
            canvas.translate((bmp.getWidth() - top.getWidth()) / 2f, (bmp.getHeight() - top.getHeight()) / 2f);
            canvas.clipRect(0, 0, top.getWidth(), top.getHeight());
            canvas.drawColor(Color.WHITE);
            top.draw(canvas);
        }
        // FileOutputStream throws if the target directory is missing, and try-with-resources
        // closes the stream even if compress fails.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only without a login must the run end on the login screen.
        if (user.isEmpty()) assertEquals(LogoMainActivity.class, screen.getClass());
    }

    /** The texts (or the hints of empty fields) shown in a window. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * A view that is not shown is skipped along with its whole subtree. EditText and Button are
     * TextView subclasses and are caught here. An empty text falls back to the hint, and a null or
     * empty hint adds nothing.
     */
    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) texts.add(t.toString());
        } else if (v instanceof ViewGroup) {
            // Children are visited depth first in child order, so texts come out in layout order.
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), texts);
        }
    }
}
