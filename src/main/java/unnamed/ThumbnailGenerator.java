package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one frame of a video to a PNG file with ffmpeg.
 */
public final class ThumbnailGenerator
{
    /**
     * @param videoPath the video
     * @param timeMs where the frame is, in milliseconds
     * @param size the frame size, "WxH"
     * @param outputDir the folder of the file; empty for AppPaths.baseDir
     * @return the file's path, or "" when ffmpeg wrote none; the caller deletes it
     */
    public static String generateThumbnail(String videoPath, long timeMs, String size, String outputDir)
    {
        File thumbnail = new File(outputDir.length() > 0 ? outputDir : AppPaths.baseDir, "thumb" + timeMs + ".png");
        try
        {
            List<String> cmdList = new ArrayList<>();
            cmdList.add(AppPaths.ffmpegPath);
            cmdList.add("-ss");
            cmdList.add(MediaUtils.formatTimeMillis(timeMs));
            cmdList.add("-i");
            cmdList.add(videoPath);
            cmdList.add("-frames:v");
            cmdList.add("1");
            cmdList.add("-s");
            cmdList.add(size);
            cmdList.add("-y");
            cmdList.add(thumbnail.getAbsolutePath());

            Process process = new ProcessBuilder(MediaUtils.toArray(cmdList)).redirectErrorStream(true).start();
            // ffmpeg's log is read to the end, so the process never waits on a full pipe
            while (process.getInputStream().read() != -1)
            {
            }
            process.waitFor();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return thumbnail.length() > 0 ? thumbnail.getAbsolutePath() : "";
    }

    private ThumbnailGenerator()
    {
    }
}
