/*
 * Calls videoConverter.convertVideo directly on a generated clip, with AppPaths moved into a
 * temporary folder. The first test reads the written GIF back with javax.imageio and checks the
 * frame count, size, filter colours, looping block and that the frames folder was emptied. The
 * second test checks the -1 result and the static failed and finished flags.
 */
package com.dralatro.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppPaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File clip;

    @Before
    public void setUp() throws Exception {
        clip = Clips.make(folder.getRoot());
        Clips.usePaths(folder.newFolder("app"));
        new File(AppPaths.dir).mkdirs();
        // Both folders are created up front; the first test later requires framesDir to be empty
        // again.
        new File(AppPaths.framesDir).mkdirs();
    }

    @Test
    public void convertsEveryFrameOfAClipAndDrawsTheChosenFilter() throws Exception {
        String output = AppPaths.dir + "clip.gif";
        // frame rate entry 1 is 10 fps; filter 7 is lomo under vintage01, a red block at the bottom right
        int result = new videoConverter().convertVideo(RuntimeEnvironment.getApplication(), 0, 0, clip.getPath(), output, 1, "160x120", 0, 7, 10);

        // 1 is the success result, against -1 in the failure test.
        assertEquals(1, result);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(output)));
        assertEquals(videoConverter.totalFrames, reader.getNumImages(true));
        // 2 s of clip at 10 fps gives 20 frames.
        assertEquals(20, reader.getNumImages(true));
        // i takes only 0 and 19, the first and last frames.
        for (int i = 0; i < 20; i += 19) {
            BufferedImage frame = reader.read(i);
            assertEquals(160, frame.getWidth());
            // (155, 115) lies 5 px in from the bottom right of the 160x120 frame, inside the red
            // block.
            assertColor(0xC62828, frame.getRGB(155, 115));
            // lomo darkens the corners: the top left of testsrc is bright
            assertTrue((frame.getRGB(1, 1) & 0xff) < 0x80);
        }
        assertEquals(0, new File(AppPaths.framesDir).list().length);
        // repeat 0 loops forever
        assertTrue(new String(Files.readAllBytes(new File(output).toPath()), StandardCharsets.ISO_8859_1).contains("NETSCAPE2.0"));
    }

    @Test
    public void aFrameRateIndexOutOfRangeFails() {
        int result = new videoConverter().convertVideo(RuntimeEnvironment.getApplication(), 0, 0, clip.getPath(), AppPaths.dir + "clip.gif", 99, "160x120", 0, 0, 10);

        assertEquals(-1, result);
        assertTrue(videoConverter.failed);
        assertTrue(videoConverter.finished);
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each may
     * differ by up to 23, e.g. 0xC6 against 0xB0 differs by 22 and passes.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(String.format("%06x is not %06x", actual & 0xffffff, expected),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 24);
        }
    }
}
