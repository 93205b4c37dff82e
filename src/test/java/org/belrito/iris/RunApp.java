package org.belrito.iris;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.belrito.iris.activity.HomeScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Prun -Drun.user=NAME -Drun.password=SECRET): starts the app as
 * Android does under Robolectric, prints what the screen shows and writes a PNG of it. Asserts
 * nothing; not matched by surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        String user = System.getProperty("run.user");
        String password = System.getProperty("run.password");
        if (user != null && password != null) {
            // What a device signed in earlier has stored; without it the first launch signs out.
            HomeTestSupport.storeSignIn(user, password);
        }
        ActivityController<HomeScreenActivity> controller = HomeTestSupport.launch(HomeTestSupport.launcherIntent());
        HomeScreenActivity activity = controller.get();
        System.out.println("[RunApp] finishing=" + activity.isFinishing());
        if (activity.getSupportActionBar() != null) {
            System.out.println("[RunApp] title: " + activity.getSupportActionBar().getTitle());
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("[RunApp] fragment: " + f.getClass().getSimpleName() + " tag=" + f.getTag());
        }
        dump(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[RunApp] screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[RunApp] " + indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
