package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Folders and the ffmpeg command the app works with. Folders end with a separator, since callers
 * add file names to them.
 */
public final class AppPaths
{
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VideoToGif" + File.separator;

    // the folder of the finished GIF files
    public static String dir = baseDir + "gifs" + File.separator;

    // ffmpeg writes the extracted frames here
    public static String framesDir = baseDir + "frames" + File.separator;

    // the ffmpeg program; the system property videotogif.ffmpeg points it elsewhere
    public static String ffmpegPath = System.getProperty("videotogif.ffmpeg", "ffmpeg");

    // a switch the list screens read; nothing turns it on in this version
    public static boolean enabled = false;

    private AppPaths()
    {
    }
}
