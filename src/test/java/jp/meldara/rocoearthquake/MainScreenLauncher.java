package jp.meldara.rocoearthquake;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.meldara.list.MainListItem;
import jp.meldara.rocoearthquake.bb.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the launcher activity ActivityMain, in Robolectric. Prints the
 * texts of the main screen and writes it to target/screen.png. Run by the README's start command;
 * the normal test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenLauncher {
    @Test
    public void start() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(((TextView) main.findViewById(R.id.lblStatus)).getText());
        System.out.println(((TextView) main.findViewById(R.id.lblMode)).getText());
        System.out.println(((TextView) main.findViewById(R.id.lblNowPlace)).getText());
        ListView list = main.findViewById(R.id.listMenu);
        for (int i = 0; i < list.getCount(); i++) {
            MainListItem item = (MainListItem) list.getItemAtPosition(i);
            System.out.println(i + ": " + item.getTitle() + " / " + item.getSubtitle());
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
