package com.dralatro.videotogif;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher in Robolectric, its host here: mvn -q test -Dtest=StartApp [-Dvideo=clip].
 * With a clip it picks it as the media store would, waits for the range bar's thumbnails and
 * waveform, prints the texts on the screen and saves the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String video = System.getProperty("video");
        View window = activity.getWindow().getDecorView();
        if (video != null && video.length() > 0) {
            Clips.pick(activity, new File(video).getAbsoluteFile());
            Clips.drawAfterThumbnails(window);
        }
        printTexts(window);
        File png = new File("target/start.png");
        Clips.draw(window).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
