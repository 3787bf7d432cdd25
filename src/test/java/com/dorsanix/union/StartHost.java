/*
 * A launch runner rather than a check. It starts the stub server, opens the entry activity from a
 * launcher intent, and then steps the main looper and real time in 50 ms slices. Each time the app
 * starts another activity, the current one is screenshotted, the new one is opened with that
 * intent and the quiet timer restarts. After WAIT_MS without a new screen, the last screen is
 * screenshotted and the server is stopped.
 */
package com.dorsanix.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import stubserver.StubServer;

/**
 * 启动命令（README "Start"）：起桩服务器，以启动 Intent 打开入口页（-Dstart.activity，默认启动页），
 * 之后像系统一样打开应用请求打开的每个页面；每页打印一行并截图到 target/screens/。
 * 只扮演宿主，不代替用户操作；start.wait 秒内没有新页面即结束。
 * 不叫 *Test，`mvn test` 不会运行它。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartHost {
    private static final String ENTRY = System.getProperty("start.activity", "com.dorsanix.union.activity.WelcomeActivity");
    /**
     * Seconds from start.wait, 8 by default, giving 8000 ms.
     */
    private static final long WAIT_MS = Long.getLong("start.wait", 8) * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File("target/screens");
    /**
     * Counts only screens that opened. A screenshot uses the count at that moment, so the first
     * screen is saved as 1-WelcomeActivity.png.
     */
    private int count;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stub server: " + server.url(""));
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, ENTRY);
        Activity current = open(intent);
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < WAIT_MS) {
            // idleFor moves the looper clock so delayed posts fire, and the sleep lets background
            // threads such as network calls progress in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // Taken before open() replaces current; a null current, from a system or failed
            // screen, is skipped inside screenshot.
            screenshot(current);
            current = open(next);
            quietSince = System.currentTimeMillis();
        }
        screenshot(current);
        StubServer.stop();
    }

    /** 打开 intent 指向的页面；系统界面或不在构建中的页面只打印一行。 */
    private Activity open(Intent intent) {
        // An intent with no component is implicit, such as a system screen, and is only logged.
        if (intent.getComponent() == null) {
            System.out.println("system screen: " + intent.getAction() + " " + intent.getDataString());
            return null;
        }
        String name = intent.getComponent().getClassName();
        try {
            // A class that is not an Activity makes asSubclass throw ClassCastException, which
            // lands in the RuntimeException branch.
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("screen " + (++count) + ": " + name);
            return activity;
        } catch (ClassNotFoundException e) {
            System.out.println("screen not in the build: " + name);
        } catch (RuntimeException e) {
            System.out.println("screen failed: " + name + " " + e);
        }
        return null;
    }

    /** 把页面窗口及其上的对话框窗口画到一张屏幕大小的图上。 */
    private void screenshot(Activity activity) throws Exception {
        if (activity == null) {
            return;
        }
        // Runs pending main-looper work first, so layout and drawing are current.
        shadowOf(Looper.getMainLooper()).idle();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View decor = activity.getWindow().getDecorView();
        String[] names = windows.getViewRootNames();
        // The key is false only for the activity's own decor, and false sorts first, so the page
        // is drawn first and the other windows are drawn over it.
        Arrays.sort(names, Comparator.comparing(n -> windows.getRootView(n) != decor)); // 页面在下，对话框在上
        for (String name : names) {
            View root = windows.getRootView(name);
            // Skips windows that have no view, are not laid out, are hidden, or belong to another
            // activity.
            if (root == null || root.getWidth() == 0 || root.getVisibility() != View.VISIBLE
                    || (root != decor && activityOf(root.getContext()) != activity)) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // Fills the whole picture with black at dimAmount opacity before drawing the
                // window; for example, 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            // Centres each window. A full-screen decor gets offset 0, and a 300-pixel-wide dialog
            // on a 720-pixel screen is shifted 210 pixels.
            canvas.translate((dm.widthPixels - root.getWidth()) / 2f, (dm.heightPixels - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(dir, count + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears, and returns null when the chain
     * ends first.
     */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
