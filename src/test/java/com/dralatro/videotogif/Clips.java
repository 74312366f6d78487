package com.dralatro.videotogif;

import static org.junit.Assert.assertEquals;

import java.io.File;

import unnamed.AppPaths;

/**
 * Test helper: makes a small clip with ffmpeg and points the app's folders at a test folder.
 */
final class Clips {

    // two seconds of a test picture at 160x120 and 10 fps, with sound
    static File make(File dir) throws Exception {
        File clip = new File(dir, "clip.mp4");
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p", "-y", clip.getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());
        return clip;
    }

    static void usePaths(File root) {
        AppPaths.baseDir = root.getAbsolutePath() + File.separator;
        AppPaths.dir = AppPaths.baseDir + "gifs" + File.separator;
        AppPaths.framesDir = AppPaths.baseDir + "frames" + File.separator;
        new File(AppPaths.dir).mkdirs();
        new File(AppPaths.framesDir).mkdirs();
    }

    private Clips() {
    }
}
