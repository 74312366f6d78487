/*
 * Drives MainActivity under Robolectric with native graphics against a short clip that Clips
 * builds in a temporary folder, with the app's paths moved into that folder. Most tests first pick
 * the clip with Clips.pick, then check the screen's views and the activity's fields lengthMs,
 * startMs, endMs and converter. Conversion finishes asynchronously, so tests poll with
 * Clips.waitFor until activity.converter is null before they check the result.
 */
package com.dralatro.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.AppPaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File clip;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        clip = Clips.make(folder.getRoot());
        // Points AppPaths into the temporary folder, so every GIF a test writes can be listed from
        // AppPaths.dir.
        Clips.usePaths(new File(folder.getRoot(), "app"));
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and the range bar has a real width.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pickingAClipShowsItsInfoLengthAndThumbnail() throws Exception {
        Clips.pick(activity, clip);

        String info = ((TextView) activity.findViewById(R.id.textInfo)).getText().toString();
        assertTrue(info, info.startsWith("00:00:02\nH264"));
        assertTrue(info, info.contains("160x120"));
        assertTrue(info, info.contains("Test clip"));
        // 2000 ms matches the 00:00:02 in the info text, and the range shows the whole clip in
        // tenths.
        assertEquals(2000, activity.lengthMs);
        assertEquals("00:00:00.0 - 00:00:02.0", ((TextView) activity.findViewById(R.id.textRange)).getText().toString());
        final ImageView thumb = (ImageView) activity.findViewById(R.id.videoThumb);
        // The thumbnail arrives later, so this polls instead of asserting at once.
        Clips.waitFor(() -> thumb.getDrawable() != null);
    }

    @Test
    public void aClipWithColourInfoShowsItsSize() throws Exception {
        // The extra arguments tag the clip with BT.709 colour data; the size must still sit on a
        // line of its own.
        Clips.pick(activity, Clips.make(folder.newFolder("colour"), "-colorspace", "bt709", "-color_primaries", "bt709", "-color_trc", "bt709", "-color_range", "tv"));

        String info = ((TextView) activity.findViewById(R.id.textInfo)).getText().toString();
        assertTrue(info, info.contains("\n160x120\n"));
    }

    @Test
    public void theRangeBarFillsItsStripWithFramesAndTheWaveform() throws Exception {
        Clips.pick(activity, clip);
        Bitmap bar = Clips.drawAfterThumbnails(activity.rangeSeekBar);

        int h = bar.getHeight();
        // For a 400 px wide bar this samples x = 40, 72, …, 328, keeping 40 px clear of each edge.
        for (int x = 40; x < bar.getWidth() - 40; x += 32) {
            // the clip's bright test picture, not the dark placeholder tiles
            int frame = bar.getPixel(x, h / 3);
            assertTrue(Integer.toHexString(frame), Math.max(Color.red(frame), Math.max(Color.green(frame), Color.blue(frame))) > 0xc0);
            // the white waveform on the middle of the shaded bottom third
            int wave = bar.getPixel(x, h - h / 6);
            // With h = 96 this reads y = 96 - 16 = 80, the middle of the bottom third (rows 64 to
            // 96); every channel above 0x80 means a light pixel.
            assertTrue(Integer.toHexString(wave), Math.min(Color.red(wave), Math.min(Color.green(wave), Color.blue(wave))) > 0x80);
        }
    }

    @Test
    public void draggingTheStartThumbReportsTheNewRange() throws Exception {
        Clips.pick(activity, clip);
        int width = activity.rangeSeekBar.getWidth();
        assertTrue(width > 100);

        // the start thumb sits at half a thumb from the left edge; it is dragged to the middle
        drag(12, width / 2f);

        // Half the bar maps to about half of the 2000 ms clip; the end is untouched because only
        // the start thumb moved.
        assertEquals(1000, activity.startMs, 20);
        assertEquals(2000, activity.endMs);
        String range = ((TextView) activity.findViewById(R.id.textRange)).getText().toString();
        // The pattern accepts 00:00:00.9 as well as 00:00:01.0, so a start just under one second
        // passes.
        assertTrue(range, range.matches("00:00:0[01]\\.[09] - 00:00:02\\.0"));
    }

    @Test
    public void convertingWritesTheGifAndOpensTheList() throws Exception {
        Clips.pick(activity, clip);
        // The Loop box starts checked; this click clears it, which the missing NETSCAPE2.0 block
        // confirms below.
        activity.findViewById(R.id.checkLoop).performClick();
        activity.findViewById(R.id.buttonConvert).performClick();

        Clips.waitFor(() -> activity.converter == null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(listGif.class.getName(), next.getComponent().getClassName());
        File[] gifs = new File(AppPaths.dir).listFiles();
        // Exactly one file: the GIF, with nothing else left in the output folder.
        assertEquals(1, gifs.length);
        byte[] gif = Files.readAllBytes(gifs[0].toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, StandardCharsets.US_ASCII));
        // without Loop the GIF plays once: it has no looping block
        assertFalse(new String(gif, StandardCharsets.ISO_8859_1).contains("NETSCAPE2.0"));
    }

    @Test
    public void cancelLeavesNoGifAndSaysTheConversionFailed() throws Exception {
        Clips.pick(activity, clip);
        // Setting the flag and waiting for it to turn false shows the conversion has started, so
        // the progress dialog is checked mid-run.
        videoConverter.finished = true;
        activity.findViewById(R.id.buttonConvert).performClick();
        Clips.waitFor(() -> !videoConverter.finished);

        SweetAlertDialog progress = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Expects text like "3 / 20  00:00:01": two counts, two spaces, then a time.
        assertTrue(progress.getContentText(), progress.getContentText().matches("\\d+ / \\d+  \\d\\d:\\d\\d:\\d\\d"));
        progress.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Clips.waitFor(() -> activity.converter == null);

        assertEquals(activity.getString(R.string.convertfailed), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // After a cancel the output folder must be empty, with no partial GIF.
        assertEquals(0, new File(AppPaths.dir).list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void convertingWithNoClipSaysSo() {
        activity.findViewById(R.id.buttonConvert).performClick();

        assertEquals(activity.getString(R.string.pickfirst), ShadowToast.getTextOfLatestToast());
        // With no clip picked, neither the progress dialog nor a converter may appear.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(activity.converter);
    }

    /**
     * Sends DOWN at fromX, then MOVE and UP at toX, all at the bar's vertical centre and with one
     * timestamp.
     */
    private void drag(float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = activity.rangeSeekBar.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, action == MotionEvent.ACTION_DOWN ? fromX : toX, y, 0);
            assertNotNull(event);
            activity.rangeSeekBar.dispatchTouchEvent(event);
            // Hands the event back to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
    }
}
