/*
 * Checks the list screens' GifThumbnailLoader singleton. Because the instance outlives each test,
 * setUp gives it a fresh activity, queue and cache. Each picture is a solid 30x30 PNG, so the
 * colour at the centre of a view shows which request won. waitUntilIdle runs the main looper until
 * the loader is no longer busy, so results posted back to the main thread have been applied before
 * the asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The list screens' thumbnail queue, when views are reused and requests come without a view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifThumbnailLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * getInstance hands every test the same object, so state left by an earlier test stays unless
     * it is reset.
     */
    private final GifThumbnailLoader loader = GifThumbnailLoader.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifThumbnailLoader.activity = activity;
        loader.queue = new LinkedList<>();
        loader.cache = new HashMap<>();
    }

    @Test
    public void aReusedViewKeepsTheCachedPictureItWasLastGiven() throws Exception {
        String red = picture("red", 0xffff0000);
        String blue = picture("blue", 0xff0000ff);
        ImageView view = new ImageView(activity);
        loader.load(view, red);
        // Red is decoded and cached before the two later requests are made.
        waitUntilIdle();

        // the blue load runs; its result comes back through the main looper after red is shown
        loader.load(view, blue);
        loader.load(view, red);
        waitUntilIdle();

        // The view keeps red, its last request, although blue's result came back later; blue still
        // ends up cached.
        assertEquals(0xffff0000, shown(view));
        assertEquals(0xff0000ff, loader.cache.get(blue).getPixel(0, 0));
    }

    @Test
    public void aRequestWithAViewWaitsBehindOnesWithout() throws Exception {
        // Requests without a view only fill the cache.
        loader.load(null, picture("red", 0xffff0000));
        loader.load(null, picture("blue", 0xff0000ff));
        ImageView view = new ImageView(activity);
        loader.load(view, picture("green", 0xff00ff00));
        waitUntilIdle();

        assertEquals(0xff00ff00, shown(view));
        // All three pictures were loaded: the two requests without a view and the green one.
        assertEquals(3, loader.cache.size());
    }

    private String picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder.getRoot(), name + ".png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return file.getPath();
    }

    private void waitUntilIdle() throws Exception {
        // Runs queued main-thread work once before busy is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // There is no timeout; a loader that stays busy hangs the test.
        while (loader.busy) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int shown(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Reads the centre pixel, (15, 15) for an unscaled 30x30 picture.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
