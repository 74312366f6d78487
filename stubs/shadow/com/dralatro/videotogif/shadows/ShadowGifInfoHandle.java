/*
 * Stand-in for the native GIF decoder of android-gif-drawable, which can't load on this machine:
 * a Robolectric shadow of GifInfoHandle, listed in src/test/resources/robolectric.properties. It
 * reads the frames with the JDK's javax.imageio. The natives it leaves out return 0, false or
 * null.
 */
package com.dralatro.videotogif.shadows;

import android.graphics.Bitmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final class Gif {
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int width, height, next;
    }

    private static final Map<Long, Gif> gifs = new ConcurrentHashMap<>();
    private static long lastHandle;

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected static synchronized long openFile(String path) throws IOException {
        Gif gif = new Gif();
        try (ImageInputStream input = ImageIO.createImageInputStream(new File(path))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(input);
            int count = reader.getNumImages(true);
            BufferedImage first = reader.read(0);
            gif.width = first.getWidth();
            gif.height = first.getHeight();
            // each frame is drawn at its place over the ones before it
            BufferedImage screen = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = screen.createGraphics();
            for (int i = 0; i < count; i++) {
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode place = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                // Each frame is only drawn over the frames before it; the GIF disposal method is
                // not applied here, unlike the library's native decoder, which honours it.
                graphics.drawImage(reader.read(i), Integer.parseInt(place.getAttribute("imageLeftPosition")),
                        Integer.parseInt(place.getAttribute("imageTopPosition")), null);
                gif.frames.add(screen.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                gif.delays.add(control == null ? 100 : Integer.parseInt(control.getAttribute("delayTime")) * 10);
            }
            graphics.dispose();
        } catch (Exception e) {
            throw new IOException("can't read " + path, e);
        }
        gifs.put(++lastHandle, gif);
        return lastHandle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return gifs.get(handle).width;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return gifs.get(handle).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return gifs.get(handle).frames.size();
    }

    // draws the next frame and returns its delay in milliseconds
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        Gif gif = gifs.get(handle);
        int frame = gif.next;
        gif.next = (frame + 1) % gif.frames.size();
        bitmap.setPixels(gif.frames.get(frame), 0, gif.width, 0, 0, gif.width, gif.height);
        return gif.delays.get(frame);
    }
}
