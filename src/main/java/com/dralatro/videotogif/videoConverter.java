/*
 * Turns a video clip into an animated GIF in two stages. convertVideo builds an ffmpeg command
 * that writes the clip as numbered BMP files into AppPaths.framesDir at the chosen frame rate and
 * size. While ffmpeg runs, it parses the progress lines from standard error into static fields
 * that other code can poll. createGif then decodes those frames one by one, applies the effect
 * chosen by selected, passes the pixels to GifEncoder with a delay derived from the frame rate,
 * and deletes the frame files. createGif relies on totalFrames, txtSize, frameRate and selected
 * having been set by convertVideo, and it checks the cancelled flag between frames.
 */
package com.dralatro.videotogif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.GifEncoder;
import unnamed.ImageFilters;
import unnamed.MediaUtils;

/**
 * convertVideo blocks until ffmpeg and the GIF encoding finish, so the static progress fields
 * below can only be watched from code running on another thread.
 */
public class videoConverter extends Activity {

    /**
     * Progress state is static, so it is shared by every instance, and a second conversion resets
     * and overwrites the first one's values.
     */
    public static long currentTime = 0;
    /**
     * Holds ffmpeg's frame counter while frames are extracted, is reset to "0", and then holds the
     * index of the last frame added to the GIF.
     */
    public static String frameCount = "0";
    /**
     * Last frame count parsed from ffmpeg; createGif uses it as the highest frame number to
     * encode, so it must be set before createGif runs.
     */
    public static int totalFrames = 0;
    public static String timeText = "00:00:00";
    /**
     * finished is set in a finally block and so becomes true on every exit; failed tells success
     * from failure once finished is true.
     */
    public static boolean finished = false;
    public static boolean failed = false;

    public String outputPath;

    /**
     * When true, createGif stops before decoding the next frame and convertVideo deletes the GIF
     * file.
     */
    boolean cancelled = false;
    DataOutputStream ffmpegStdin;
    List<String> cmdArgs;
    private Process ffmpegProcess;
    String[] frameRates;
    /**
     * The same frame-rate string is passed to ffmpeg with -r and parsed as an integer for the GIF
     * frame delay.
     */
    String frameRate;
    int frameRateIndex;
    Context context;

    String txtSize;

    private String inputPath;


    private final String LOG_TAG = "videoConverter";

    public boolean done = false;
    private String log = "";


    int repeat;
    /**
     * Effect index read by createGif; 7 to 17 each pick their own overlay image, and any other
     * value uses the vignette overlay.
     */
    int selected;

    public videoConverter(){
    }

    /**
     * Returns 1 when a non-empty GIF was written, 0 when the file is empty, missing or cancelled,
     * and -1 when any exception is thrown, including one from createGif.
     */
    public int convertVideo(
            Context vContext,
            int startTime,
            int videoLength,
            String input,
            String output,
            int frate,
            String size,
            int repeat,
            int select,
            int quality) {

        int returnValue = 0;
        try {
            context = vContext;
            inputPath = input;
            outputPath = output;
            currentTime = 0;
            failed = false;
            finished = false;
            cancelled = false;
            totalFrames = 0;
            frameCount = "0";
            txtSize = size;
            frameRateIndex = frate;
            this.repeat = repeat;
            selected = select;
            this.quality = quality;
            done = false;

            // frate indexes the frame-rate resource array; an out-of-range index throws, and the
            // call returns -1.
            frameRates = context.getApplicationContext().getResources().getStringArray(R.array.array_framerate);
            frameRate = frameRates[frameRateIndex];

            // The list is kept between calls and cleared, so a second conversion does not append
            // to the first command.
            if (cmdArgs == null) {
                cmdArgs = new ArrayList<String>();
            }
            cmdArgs.clear();

            cmdArgs.add(AppPaths.ffmpegPath);
            // Placed before -i, the seek applies to the input, so extraction starts at startTime;
            // 0 or less means from the beginning.
            if (startTime > 0) {
                cmdArgs.add("-ss");
                cmdArgs.add(MediaUtils.formatTimeMillis(startTime));
            }
            cmdArgs.add("-i");
            cmdArgs.add(input);

            cmdArgs.add("-r");
            cmdArgs.add(frameRate);
            cmdArgs.add("-pix_fmt");
            cmdArgs.add("rgb24");

            // txtSize must be "WIDTHxHEIGHT", such as "320x240", because createGif splits it on
            // "x".
            cmdArgs.add("-s");
            cmdArgs.add(txtSize);

            if (videoLength > 0) {
                cmdArgs.add("-t");
                cmdArgs.add(MediaUtils.formatTimeMillis(videoLength));
            }
            // -y lets ffmpeg overwrite frame files with the same names left in the directory.
            cmdArgs.add("-y");

            // ffmpeg numbers the images from 1 with four digits, giving frame0001.bmp,
            // frame0002.bmp and so on; createGif rebuilds the same names with "%04d".
            cmdArgs.add(AppPaths.framesDir + "frame%04d.bmp");

            ffmpegProcess = Runtime.getRuntime().exec(MediaUtils.toArray(cmdArgs));
            ffmpegStdin = new DataOutputStream(ffmpegProcess.getOutputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
            String line = reader.readLine();
            // A progress line such as "frame=  120 fps= 30 q=0.0 size=N/A time=00:00:04.00 ..."
            // yields frameCount "120", totalFrames 120 and timeText "00:00:04". Parsing failures
            // on other lines are caught per line so reading continues, and totalFrames keeps its
            // last value when no frame count is found.
            while (line != null) {
                Log.e(LOG_TAG, line);
                try {
                    // The loop ends at ffmpeg's final summary line, so that line is logged but not
                    // added to log.
                    if (line.contains("muxing overhead")) break;
                    currentTime = MediaUtils.parseTimeSeconds(MediaUtils.substringBetween(line, " time=", "."));
                    timeText = MediaUtils.substringBetween(line, " time=", ".");
                    frameCount = MediaUtils.substringBetween(line, "frame=", "fps").trim();
                    if (frameCount.length() > 0) totalFrames = Long.valueOf(frameCount).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log += line + "|\n";
                line = reader.readLine();
            }
            // destroy also closes the process's streams
            ffmpegProcess.destroy();
            // Reset so that frameCount now counts encoded GIF frames instead of extracted ones.
            frameCount = "0";
            done = true;
            createGif();
            File gif = new File(outputPath);
            long gifSize = 0;
            // A cancelled GIF is deleted, so gifSize stays 0 and the call reports 0 with failed set.
            if (cancelled) {
                gif.delete();
            } else {
                gifSize = gif.length();
            }
            // Set whether or not the GIF has content; returnValue and failed carry the outcome.
            converted = true;
            if (gifSize > 0) {
                returnValue = 1;
                failed = false;
            } else {
                returnValue = 0;
                failed = true;
            }

        } catch (Exception e) {
            returnValue = -1;
            e.printStackTrace();
            failed = true;
        } finally {
            finished = true;
        }
        return returnValue;
    }

    int quality = 10;
    public boolean converted = false;

    /**
     * Deletes every file in the frames directory, not only the BMP frames; a file that cannot be
     * deleted is only printed.
     */
    private static void deleteFrames() {
        File dir = new File(AppPaths.framesDir);
        File[] foundFiles = dir.listFiles();

        for (File file : foundFiles) {
            if (!file.delete()) {
                System.out.println("Failed to delete " + file);
            }
        }
    }

    /**
     * Encodes frames until totalFrames or a cancel, so a cancelled run still leaves a shorter GIF
     * file that convertVideo then deletes.
     */
    private void createGif() throws IOException {
        GifEncoder gifEncoder = new GifEncoder();
        try {
            String fFile;
            // For "320x240" dims is ["320", "240"]; a size without "x" or with non-numbers throws
            // here.
            String[] dims = txtSize.split("x");
            // the size is only validated here
            Long.valueOf(dims[0]).intValue();
            Long.valueOf(dims[1]).intValue();
            // The frame-rate string must be a whole number; with "15" the delay is 1000 / 15 = 66
            // ms by integer division, and "0" would throw an ArithmeticException.
            int frate = Long.valueOf(frameRate).intValue();

            gifEncoder.open(outputPath);
            gifEncoder.setDelay(1000 / frate);

            // A repeat of 1 is turned into -1 before it reaches the encoder.
            if (this.repeat == 1) this.repeat = -1;
            gifEncoder.setRepeat(this.repeat);
            gifEncoder.start();

            gifEncoder.setQuality(quality);

            // The first frame is decoded only to learn the frame size for scaling the overlays; if
            // it is missing, the conversion fails with an IOException.
            String targetFrame = String.format("%04d", 1);
            fFile = AppPaths.framesDir + "frame" + targetFrame + ".bmp";

            int[] pixels;
            if (!new File(fFile).exists())
                throw new IOException("Impossible to open File");

            Bitmap picture = BitmapFactory.decodeFile(fFile);
            Bitmap overlay = null;

            // Overlay image per effect: values 7 to 17 each have their own drawable, and every
            // other value, including effects that never draw an overlay, loads the vignette image.
            if (selected == 7) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage01);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 8) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.scratch02);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 9) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage02);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 10) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage03);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 11) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage04);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 12) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage05);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 13) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage06);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 14) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage07);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 15) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage08);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 16) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage09);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else if (selected == 17) {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage10);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.filtervignette);
                overlay = source.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Scaled to the frame size so that drawing it at 0,0 covers the whole frame; the
            // unscaled copy and the sizing frame are recycled right away.
            Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlay, picture.getWidth(), picture.getHeight(), true);
            overlay.recycle();
            picture.recycle();

            Bitmap scratch = null;
            // The scratch layer exists only for effect 17 and is recycled at the end only in that
            // case; it is drawn unscaled from the top-left corner.
            if (selected == 17) {
                scratch = BitmapFactory.decodeResource(context.getResources(), R.drawable.scratch01);
                scratch = scratch.copy(Bitmap.Config.ARGB_8888, true);
            }

            Paint paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);

            // Frames are looked up by number from 1 to totalFrames, and numbers with no file are
            // skipped.
            for (int i = 1; i <= totalFrames; i++) {

                if(cancelled) break;

                String value = String.format("%04d", i);
                fFile = AppPaths.framesDir + "frame" + value + ".bmp";

                if (new File(fFile).exists()) {
                    picture = BitmapFactory.decodeFile(fFile);
                    Canvas photo;

                    // Cases 1 to 17 combine a base filter from ImageFilters with, in most cases,
                    // the scaled overlay drawn on top; case 0 and any value not listed leave the
                    // frame unchanged.
                    switch (selected) {
                        case 0:
                            // Original
                            break;
                        case 1:
                            // VignettoBW
                            picture = ImageFilters.applyVignetteBw(picture);
                            break;
                        case 2:
                            // VignettoBW
                            picture = ImageFilters.applyVignetteBw(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 3:
                            // VignettoRed
                            picture = ImageFilters.applyVignetteRed(picture);
                            break;
                        case 4:
                            // VignettoRed
                            picture = ImageFilters.applyVignetteRed(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 5:
                            // BrightnessLomo
                            picture = ImageFilters.applyLomo(picture);

                            // The bitmap is drawn onto its own canvas through a colour matrix with
                            // saturation 0.4, lowering the colour of the filtered frame.
                            Canvas canvas = new Canvas(picture);
                            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0.4f);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));

                            canvas.drawBitmap(picture, new Matrix(), paint);

                            break;
                        case 6:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            canvas = new Canvas(picture);
                            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                            cm = new ColorMatrix();
                            cm.setSaturation(0.4f);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));

                            canvas.drawBitmap(picture, new Matrix(), paint);

                            Paint paintbrush2 = new Paint(Paint.FILTER_BITMAP_FLAG);
                            canvas.drawBitmap(scaledOverlay, 0, 0, paintbrush2);

                            break;
                        case 7:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 8:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 9:
                            picture = ImageFilters.applyVignetteRed(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 10:
                            picture = ImageFilters.applyVignetteBw(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 11:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            canvas = new Canvas(picture);
                            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                            cm = new ColorMatrix();
                            cm.setSaturation(0.4f);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));

                            canvas.drawBitmap(picture, new Matrix(), paint);

                            paintbrush2 = new Paint(Paint.FILTER_BITMAP_FLAG);
                            canvas.drawBitmap(scaledOverlay, 0, 0, paintbrush2);

                            break;
                        case 12:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 13:
                            picture = ImageFilters.applyVignetteBw(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 14:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                        case 15:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            canvas = new Canvas(picture);
                            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                            cm = new ColorMatrix();
                            cm.setSaturation(0.4f);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));

                            canvas.drawBitmap(picture, new Matrix(), paint);

                            paintbrush2 = new Paint(Paint.FILTER_BITMAP_FLAG);
                            canvas.drawBitmap(scaledOverlay, 0, 0, paintbrush2);

                            break;
                        case 16:
                            // LomoFilter
                            picture = ImageFilters.applyLomo(picture);

                            canvas = new Canvas(picture);
                            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                            cm = new ColorMatrix();
                            cm.setSaturation(0.4f);
                            paint.setColorFilter(new ColorMatrixColorFilter(cm));

                            canvas.drawBitmap(picture, new Matrix(), paint);

                            paintbrush2 = new Paint(Paint.FILTER_BITMAP_FLAG);
                            canvas.drawBitmap(scaledOverlay, 0, 0, paintbrush2);

                            break;
                        case 17:
                            picture = ImageFilters.applyVignetteRed(picture);
                            photo = new Canvas(picture);
                            paintbrush = new Paint(Paint.FILTER_BITMAP_FLAG);
                            // Effect 17 draws the scratch layer first and the scaled overlay over
                            // it.
                            photo.drawBitmap(scratch, 0, 0, paintbrush);
                            photo.drawBitmap(scaledOverlay, 0, 0, paintbrush);

                            break;
                    }

                    // getPixels fills one int per pixel, row by row, so a 320x240 frame needs
                    // 76,800 entries; the frame is recycled after encoding to free its memory
                    // before the next decode.
                    pixels = new int[picture.getWidth() * picture.getHeight()];
                    picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
                    gifEncoder.addFrame(pixels, picture.getWidth(), picture.getHeight());
                    picture.recycle();

                    // Progress now reports the last frame number encoded, which can skip values
                    // when frame files are missing.
                    frameCount = String.valueOf(i);

                    Log.e("gifflen", "Picture - " + value);
                }
            }
            // Reached after the loop ends normally or by cancel; frames are deleted only on this
            // path, so they remain when an exception is thrown.
            scaledOverlay.recycle();
            if(selected == 17) scratch.recycle();

            deleteFrames();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closing in finally ends the GIF file even after a failure or cancel, and
            // convertVideo then reports the failure.
            gifEncoder.close();
        }
    }
}
