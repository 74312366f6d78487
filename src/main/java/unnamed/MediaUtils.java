/*
 * Static helpers for media work, with no shared state between them: removing an image's
 * media-store row by file path, cutting text between two markers, copying a list into an array,
 * parsing "h:m:s" strings into milliseconds or seconds, choosing a file path that does not
 * collide, and formatting milliseconds as clock text. The delete and parse methods catch every
 * exception and only print it; the parsers then return 0.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for media files, command lines and time strings.
 */

public final class MediaUtils
{
    /**
     * Removes the entry of the given file from the external image media store.
     *
     * @param context the context used to reach the content resolver
     * @param photo the file whose entry is removed
     */
    public static void removeFromMediaStore(Context context, File photo)
    {
        try
        {
            ContentResolver contentResolver = context.getContentResolver();
            // Matches rows whose DATA column equals the file's absolute path, which is bound
            // through the "?" placeholder.
            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{photo.getAbsolutePath()});
        } catch (Exception ex)
        {
            // Any failure, including a null context or photo, is only printed, so the caller
            // cannot tell whether a row was removed.
            ex.printStackTrace();
        }
    }
    // Get a substring between the two tags found in stringValue
    public static String substringBetween(String source, String pre, String post) {
        // Example: source "a[bc]d" with markers "[" and "]" gives startindex 2 and endindex 4, so
        // the result is "bc". A missing marker of either kind gives "".
        int startindex = source.indexOf(pre, 0);
        String subsequence;
        if (startindex >= 0) {
            startindex += pre.length();

            final int endindex = source.indexOf(post, startindex);
            if (endindex > 0) {
                subsequence = source.substring(startindex, endindex);
            } else {
                subsequence = "";

            }
        } else {
            subsequence = "";
        }
        return subsequence;
    }

    //convert array list to simple array
    public static String[] toArray(List<String> input) {
        // Keeps the list's order; a null list throws here.
        String[] result = new String[input.size()];
        for (int i = 0; i < input.size(); i++) {
            result[i] = input.get(i);
        }
        return result;
    }

    public static long parseTimeMillis(String txt) {
        // Stays 0 for blank text or fewer than three parts. It also stays 0 for any parse failure,
        // including a null txt, whose exception is caught below.
        long res = 0;
        try {
            txt = txt.trim();
            if (txt.length() != 0) {
                String[] parts;
                parts = txt.split(":");
                if (parts.length >= 3) {
                    // Example: "01:02:03" gives 3723000 and "00:00:03.5" gives 3500. Fewer than
                    // three parts give 0. Extra parts are ignored.
                    res = ((Long.parseLong(parts[0]) * 60 * 60) + (Long.parseLong(parts[1]) * 60)) * 1000 + Math.round(Double.parseDouble(parts[2]) * 1000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;

    }

    public static long parseTimeSeconds(String txt) {
        long res = 0;
        try {
            txt = txt.trim();
            if (txt.length() != 0) {
                String[] parts;
                parts = txt.split(":");
                if (parts.length >= 3) {
                    // All three parts must be whole numbers. "01:02:03" gives 3723, while
                    // "00:00:03.5" throws inside the try and returns 0.
                    res = ((Long.parseLong(parts[0]) * 60 * 60) + (Long.parseLong(parts[1]) * 60) + Long.parseLong(parts[2]));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;

    }

    public static String uniqueFileName(String mediaDirectory, String filename, String fileExtension) {
        String newPath;
        // Only the extension is lowercased. The pieces are joined with no separator, so
        // mediaDirectory must already end with one.
        fileExtension = fileExtension.toLowerCase();

        newPath = mediaDirectory + filename + fileExtension;

        File file = new File(newPath);
        if (file.exists()) {
            //name already exists
            boolean exists = true;
            // Example: if "clip.gif" and "clip(1).gif" exist, the loop tries "(1)", then "(2)",
            // and returns "clip(2).gif".
            int counter = 1;
            //loop until name does not exist
            while (exists) {
                newPath = mediaDirectory + filename + "(" + counter + ")" + fileExtension;
                File file2 = new File(newPath);
                exists = file2.exists();
                counter++;
            }
        }

        return newPath;
    }

    public static String formatTimeMillis(final long millis) {
        // Example: 3723004 gives hours 1, minutes 62 - 60 = 2, seconds 3723 - 3720 = 3 and millis
        // 4, so "01:02:03.004". Hours do not wrap at 24.
        return String.format("%02d:%02d:%02d.%03d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)), millis % 1000);
    }

    public static String formatTimeTenths(final long millis) {
        // The tenths digit is truncated, not rounded, so 3723999 gives "01:02:03.9".
        return String.format("%02d:%02d:%02d.%01d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)), (millis % 1000) / 100);
    }
}
