/*
 * Runs the ffmpeg binary on a media file with only an input argument and parses the stream
 * description it prints on standard error into string fields. retrieveVideoInfo first resets every
 * field to "-". It then collects the whole error stream into ffmpegOutput, ending each line with
 * "|", and cuts values out with MediaUtils.substringBetween, using ffmpeg's label text and that
 * "|" as markers. Video and audio summaries are rebuilt into shorter display strings, and metadata
 * tags are read only when a "Metadata" header is present. getFrameSize reads the frameSize left by
 * the last retrieveVideoInfo call, so it is meaningful only after that call.
 */
package com.dralatro.videotogif;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.MediaUtils;

/**
 * Callers create it with the no-argument constructor, call retrieveVideoInfo, then read the public
 * fields; every field describes only the most recent path passed in.
 */
public class metaVideoRetriever extends Activity implements Serializable, Cloneable {

    public metaVideoRetriever() {}

    public String filePath;
    /**
     * Whole ffmpeg error output of the last run, each line followed by "|" so that line ends can
     * serve as search end markers.
     */
    private String ffmpegOutput = "";

    String duration;
    private String creationTime;
    public String videoInfo;
    private String codec;
    private String frameSize;
    private String bitrate;
    private String frameRate;
    public String audioInfo;
    private String audioCodec;
    private String sampleRate;
    private String channels;
    private String audioBitrate;
    /**
     * True only when ffmpeg's output contains a "Metadata" header; title, genre, album, track,
     * artist and date are filled only then and stay "-" otherwise.
     */
    public boolean hasMetadata = false;
    public String title;
    public String genre;
    public String album;
    public String track;
    public String artist;
    public String date;
    public String rotation;
    public String displayMatrix;
    private String inputInfo;

    private final String LOG_TAG = "metadataRetriever";

    /**
     * Swallows every exception, so a failed run leaves the fields at "-" or at whatever was
     * already parsed; after a successful read, a value whose label is missing becomes whatever
     * substringBetween gives back for no match, not "-".
     */
    public final void retrieveVideoInfo(String path) {
        try {
            filePath = path;
            ffmpegOutput = "";
            inputInfo = "";
            creationTime = "-";
            duration = "-";
            codec = "-";
            audioCodec = "-";
            frameSize = "-";
            bitrate = "-";
            frameRate = "-";
            sampleRate = "-";
            channels = "-";
            audioBitrate = "-";
            title = "-";
            genre = "-";
            album = "-";
            track = "-";
            artist = "-";
            date = "-";
            videoInfo = "-";
            audioInfo = "-";
            rotation = "-";
            displayMatrix = "-";
            hasMetadata = false;

            List<String> ffmpegArgs = new ArrayList<String>();
            ffmpegArgs.add(AppPaths.ffmpegPath);
            ffmpegArgs.add("-i");
            ffmpegArgs.add(path);

            // Passing an argument array sends the path to ffmpeg as a single argument even if it
            // contains spaces, since Runtime.exec with an array does not go through a shell.
            Process ffmpegProcess = Runtime.getRuntime().exec(MediaUtils.toArray(ffmpegArgs));
            // ffmpeg prints its input description on standard error, so that stream is read rather
            // than standard output.
            BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
            String line = reader.readLine();
            while (line != null) {
                Log.d(LOG_TAG, line);
                // The "|" added here is the end marker that most of the substringBetween calls
                // below search for.
                ffmpegOutput += line + "|\n";
                line = reader.readLine();
            }
            // destroy also closes the process's streams
            ffmpegProcess.destroy();

            if (ffmpegOutput.length() > 0) {
                inputInfo = MediaUtils.substringBetween(ffmpegOutput, "Input #0, ", ", from");
                videoInfo = MediaUtils.substringBetween(ffmpegOutput, "Video: ", "|");
                if (videoInfo.length() > 0) {
                    // The colour-range notes are removed before splitting, since their inner
                    // commas would otherwise break one item into several.
                    videoInfo = videoInfo.replace("(tv, bt709/unknown/unknown)", "");
                    videoInfo = videoInfo.replace("(tv, bt709)", "");
                    videoInfo = videoInfo.replace("(tv,bt709)", "");
                    videoInfo = videoInfo.replace("tv,", "");
                    String videoInfoArray[] = videoInfo.split(",");
                    if (videoInfoArray.length > 0) {
                        codec = videoInfoArray[0];
                        for (int i = 0; i < videoInfoArray.length; i++) {
                            // The size is the item that starts with WIDTHxHEIGHT. For "h264 (High),
                            // yuv420p, 1280x720 [SAR 1:1 DAR 16:9], 30 fps" it is " 1280x720 [SAR
                            // 1:1 DAR 16:9]", which getFrameSize cuts to "1280x720".
                            if (videoInfoArray[i].trim().matches("\\d+x\\d+.*")) {
                                frameSize = videoInfoArray[i];
                            }
                            // The loop stops at the first item containing "fps", so a size item is
                            // only found when it comes before it.
                            if (videoInfoArray[i].contains("fps")) {
                                frameRate = videoInfoArray[i];
                                break;
                            }
                        }
                    }
                }
                audioInfo = MediaUtils.substringBetween(ffmpegOutput, "Audio: ", "|");
                creationTime = MediaUtils.substringBetween(ffmpegOutput, "creation_time   :", "|");
                creationTime = creationTime.trim();
                // The end marker is the first "." after the label, so "Duration: 00:01:23.45,
                // start: ..." yields "00:01:23" once trimmed.
                duration = MediaUtils.substringBetween(ffmpegOutput, "Duration:", ".");
                duration = duration.trim();
                audioCodec = MediaUtils.substringBetween(ffmpegOutput, "Audio: ", ",");
                // The first "bitrate: " in ffmpeg's output is normally on the Duration line, so
                // this gives the overall rate such as "1500 kb/s".
                bitrate = MediaUtils.substringBetween(ffmpegOutput, "bitrate: ", "|");
                rotation = MediaUtils.substringBetween(ffmpegOutput, "rotate          : ", "|");
                rotation = rotation.trim();

                // Cut at the first ".", so "rotation of -90.00 degrees" yields "-90".
                displayMatrix = MediaUtils.substringBetween(ffmpegOutput, "displaymatrix: rotation of ", ".");
                displayMatrix = displayMatrix.trim();

                // This runs after codec, frameSize and frameRate were taken, so those still hold
                // any "(default)" text.
                videoInfo = videoInfo.replace("(default)", "");
                // Worked case: "h264 (High), yuv420p, 1280x720 [SAR 1:1 DAR 16:9], 30 fps, 30 tbr,
                // 90k tbn" becomes "H264 , yuv420p, 30 fps"; the size item is dropped as well
                // because it holds "SAR", so the size is available only through getFrameSize.
                if (videoInfo.length() > 0) {
                    String newVideoInfo = videoInfo;
                    String[] infoArray = videoInfo.split(",");
                    int counter = 0;
                    for (String infoItem : infoArray) {
                        System.out.println("item = " + infoItem);
                        if (counter == 0) {
                            // Only a "(" after position 0 cuts the codec name; if the cut leaves
                            // nothing, the raw item is kept.
                            if (infoItem.indexOf("(") > 0) {
                                newVideoInfo = infoItem.substring(0, infoItem.indexOf("(")).toUpperCase();
                            } else {
                                newVideoInfo = infoItem.toUpperCase();
                            }
                            if (newVideoInfo.length() == 0) {
                                newVideoInfo = infoItem;
                            }
                        } else {
                            // timebase and aspect ratio entries are left out
                            if(!(infoItem.contains("tbr") || infoItem.contains("tbc") || infoItem.contains("tbn") || infoItem.contains("SAR") || infoItem.contains("DAR"))) {
                                newVideoInfo += "," + infoItem;
                            }
                        }
                        counter++;
                    }
                    videoInfo = newVideoInfo;
                }

                if(rotation.length() > 0) {
                    videoInfo += ", Rotation: " + rotation + "°";
                }
                if(displayMatrix.length() > 0) {
                    videoInfo += ", DisplayMatrix: " + displayMatrix + "°";
                }

                // Fallback when no "Audio: " label was found: the second stream's line is taken,
                // and "|" is appended again because substringBetween leaves out the end marker
                // that the next search needs.
                if (audioInfo.length() == 0) {
                    audioInfo = MediaUtils.substringBetween(ffmpegOutput, "Stream #0:1", "|");
                    audioInfo += "|";
                    audioInfo = MediaUtils.substringBetween(audioInfo, "Audio: ", "|");
                }
                audioInfo = audioInfo.replace("(default)", "");
                // Same reformatting as for video, except that no items are dropped.
                if (audioInfo.length() > 0) {
                    String newAudioInfo = audioInfo;
                    String[] infoArray = audioInfo.split(",");
                    int counter = 0;
                    for (String infoItem : infoArray) {
                        System.out.println("item = " + infoItem);
                        if (counter == 0) {
                            if (infoItem.indexOf("(") > 0) {
                                newAudioInfo = infoItem.substring(0, infoItem.indexOf("(")).toUpperCase();
                            } else {
                                newAudioInfo = infoItem.toUpperCase();
                            }
                            if (newAudioInfo.length() == 0) {
                                newAudioInfo = infoItem;
                            }
                        } else {
                            newAudioInfo += "," + infoItem;
                        }
                        counter++;
                    }
                    audioInfo = newAudioInfo;
                }

                // Each search takes the first match in the rebuilt audio text: "aac (LC), 44100
                // Hz, stereo, fltp, 128 kb/s" becomes "AAC , 44100 Hz, stereo, fltp, 128 kb/s",
                // giving sample rate " 44100", channels "stereo" and audio bitrate "128".
                sampleRate = MediaUtils.substringBetween(audioInfo, ",", " Hz");
                channels = MediaUtils.substringBetween(audioInfo, "Hz, ", ","); // mono/stereo
                // Bitrate is searched after each of three sample formats in turn; the first
                // non-empty result wins and gets "kb/s" appended, e.g. "128kb/s".
                audioBitrate = MediaUtils.substringBetween(audioInfo, "s16, ", " kb/s");
                if (audioBitrate.length() == 0) {
                    audioBitrate = MediaUtils.substringBetween(audioInfo, "fltp, ", " kb/s");
                }
                if (audioBitrate.length() == 0) {
                    audioBitrate = MediaUtils.substringBetween(audioInfo, "s16p, ", " kb/s");
                }
                if (audioBitrate.length() > 0) {
                    audioBitrate += "kb/s";
                }

                String metadata = MediaUtils.substringBetween(ffmpegOutput, "Metadata", "|");
                if (metadata.length() > 0) {
                    hasMetadata = true;
                    // Each tag is tried with a lower-case key and then an upper-case key; the
                    // padding spaces match ffmpeg's aligned key column and must stay exact.
                    title = MediaUtils.substringBetween(ffmpegOutput, "title           : ", "|");
                    if(title.length() == 0)
                    {
                        title = MediaUtils.substringBetween(ffmpegOutput, "TITLE           : ", "|");
                    }

                    genre = MediaUtils.substringBetween(ffmpegOutput, "genre           : ", "|");
                    if(genre.length() == 0)
                    {
                        genre = MediaUtils.substringBetween(ffmpegOutput, "GENRE           : ", "|");
                    }

                    album = MediaUtils.substringBetween(ffmpegOutput, "album           : ", "|");
                    if(album.length() == 0)
                    {
                        album = MediaUtils.substringBetween(ffmpegOutput, "ALBUM           : ", "|");
                    }

                    track = MediaUtils.substringBetween(ffmpegOutput, "track           : ", "|");
                    if(track.length() == 0)
                    {
                        track = MediaUtils.substringBetween(ffmpegOutput, "TRACK           : ", "|");
                    }

                    artist = MediaUtils.substringBetween(ffmpegOutput, "artist          : ", "|");
                    if(artist.length() == 0)
                    {
                        artist = MediaUtils.substringBetween(ffmpegOutput, "ARTIST          : ", "|");
                    }

                    date = MediaUtils.substringBetween(ffmpegOutput, "date            : ", "|");
                    if(date.length() == 0)
                    {
                        date = MediaUtils.substringBetween(ffmpegOutput, "DATE            : ", "|");
                    }
                }
            }
            Log.d(LOG_TAG, ffmpegOutput);
            Log.d(LOG_TAG, "retrieveVideoInfo Finished");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for null or empty, "-" when no size was found, and otherwise the trimmed item cut
     * at its first space when it holds a "[" block.
     */
    public final String getFrameSize() {
        String returnValue = "";
        if (frameSize != null) {
            if (frameSize.length() > 0) {
                returnValue = frameSize.trim();
                if (returnValue.contains("[")) {
                    String[] parts = returnValue.split(" ");
                    if (parts.length > 0) {
                        returnValue = parts[0];
                    } else {
                        returnValue = "";
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * The class implements Cloneable, so the inherited clone makes a field-by-field copy rather
     * than throwing.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
