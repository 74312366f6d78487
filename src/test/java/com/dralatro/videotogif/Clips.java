package com.dralatro.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AppPaths;

/**
 * Test helper: makes a small clip with ffmpeg and points the app's folders at a test folder.
 */
final class Clips {

    // two seconds of a test picture at 160x120 and 10 fps, with sound, and any more output options
    static File make(File dir, String... options) throws Exception {
        File clip = new File(dir, "clip.mp4");
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p", "-metadata", "title=Test clip", "-y"));
        command.addAll(Arrays.asList(options));
        command.add(clip.getPath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, process.waitFor());
        return clip;
    }

    static void usePaths(File root) {
        AppPaths.baseDir = root.getAbsolutePath() + File.separator;
        AppPaths.dir = AppPaths.baseDir + "gifs" + File.separator;
        AppPaths.framesDir = AppPaths.baseDir + "frames" + File.separator;
    }

    // answers the launcher's pick as the media store would: the clip is added to it, at the path it gives
    static void pick(MainActivity activity, File clip) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, clip.getName());
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File stored = new File(cursor.getString(0));
            stored.getParentFile().mkdirs();
            Files.copy(clip.toPath(), stored.toPath());
        }
        activity.findViewById(R.id.buttonPick).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until the condition holds, for at most a minute
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // draws the view, which starts the range bar's thumbnail thread, waits for that thread and draws again
    static Bitmap drawAfterThumbnails(View view) throws Exception {
        draw(view);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("ThumbnailThread")) {
                thread.join(120000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return draw(view);
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Clips() {
    }
}
