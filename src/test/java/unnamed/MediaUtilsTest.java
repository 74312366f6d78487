/*
 * Plain JUnit tests, without Robolectric, for the static time, text, file name and size helpers of
 * MediaUtils and FileSizeFormatter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesTimesAndGivesZeroForOtherText() {
        // 1 h 2 min 3 s is 3723 s, or 3,723,000 ms; surrounding spaces are accepted.
        assertEquals(3723000, MediaUtils.parseTimeMillis(" 01:02:03 "));
        assertEquals(3723, MediaUtils.parseTimeSeconds("01:02:03"));
        // ".50" is read as a decimal fraction of a second, giving 500 ms.
        assertEquals(3500, MediaUtils.parseTimeMillis("00:00:03.50"));
        // short times and empty text are not parsed
        assertEquals(0, MediaUtils.parseTimeMillis("02:03"));
        assertEquals(0, MediaUtils.parseTimeSeconds(""));
    }

    @Test
    public void formatsMillisecondsAndTruncatedTenths() {
        assertEquals("01:02:03.045", MediaUtils.formatTimeMillis(3723045));
        // 3,723,999 ms shows .9: tenths are cut off, where rounding would give 01:02:04.0.
        assertEquals("01:02:03.9", MediaUtils.formatTimeTenths(3723999));
        // hours go on past a day
        assertEquals("25:00:00.000", MediaUtils.formatTimeMillis(25L * 3600 * 1000));
    }

    @Test
    public void substringBetweenTakesTheFirstMatchAndGivesEmptyWhenATagIsMissing() {
        assertEquals(": 0.5", MediaUtils.substringBetween("muxing overhead: 0.5%", "muxing overhead", "%"));
        // Takes the text from the first "frame=" to the first "fps" after it.
        assertEquals("  42 ", MediaUtils.substringBetween("frame=  42 fps=9 frame=  43 fps=9", "frame=", "fps"));
        assertEquals("", MediaUtils.substringBetween("frame=  42", "time=", "."));
        // A start tag that is found still gives "" when the end tag is missing.
        assertEquals("", MediaUtils.substringBetween("frame=  42", "frame=", "fps"));
    }

    @Test
    public void uniqueFileNameNumbersTakenNames() throws Exception {
        String dir = folder.getRoot().getAbsolutePath() + File.separator;
        // The ".GIF" extension comes back in lower case.
        assertEquals(dir + "clip.gif", MediaUtils.uniqueFileName(dir, "clip", ".GIF"));
        new File(dir + "clip.gif").createNewFile();
        new File(dir + "clip(1).gif").createNewFile();
        // clip.gif and clip(1).gif exist, so the next free number, 2, is used.
        assertEquals(dir + "clip(2).gif", MediaUtils.uniqueFileName(dir, "clip", ".gif"));
    }

    @Test
    public void sizeTextUsesTheUnitOfTheMagnitudeUpToTerabytes() {
        // Fixes the decimal and grouping signs checked below.
        Locale.setDefault(Locale.US);
        assertEquals("0 B", FileSizeFormatter.format(0));
        assertEquals("512 B", FileSizeFormatter.format(512));
        assertEquals("1.50 KB", FileSizeFormatter.format(1536));
        // 1024^5 bytes is 1024 TB; TB is the largest unit, so the number grows past 1,000 instead
        // of moving to a bigger unit.
        assertEquals("1,024.00 TB", FileSizeFormatter.format(Math.pow(1024, 5)));
    }
}
