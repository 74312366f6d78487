package unnamed;

import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated GIF file frame by frame through com.squareup.gifencoder. The screen size is
 * taken from the first frame.
 */
public final class GifEncoder
{
    private String path;
    private OutputStream output;
    private com.squareup.gifencoder.GifEncoder encoder;
    private final ImageOptions options = new ImageOptions();
    // -1 plays once, 0 loops forever, n repeats n times
    private int repeat = 0;

    public void open(String path)
    {
        this.path = path;
    }

    public void setDelay(int ms)
    {
        options.setDelay(ms, TimeUnit.MILLISECONDS);
    }

    public void setRepeat(int repeat)
    {
        this.repeat = repeat;
    }

    public void start() throws IOException
    {
        output = new BufferedOutputStream(new FileOutputStream(path));
    }

    /**
     * Lower is better and slower, as the sample rate of a colour quantizer: below 10 k-means,
     * below 20 median cut, else a uniform palette.
     */
    public void setQuality(int quality)
    {
        options.setColorQuantizer(quality < 10 ? KMeansQuantizer.INSTANCE : quality < 20 ? MedianCutQuantizer.INSTANCE : UniformQuantizer.INSTANCE);
    }

    public void addFrame(int[] argb, int width, int height) throws IOException
    {
        if (encoder == null)
        {
            encoder = new com.squareup.gifencoder.GifEncoder(repeat < 0 ? new LoopBlockFilter(output) : output, width, height, repeat);
        }
        encoder.addImage(argb, width, options);
    }

    /**
     * Ends the file, also when no frame came: the file then stays empty.
     */
    public void close()
    {
        try
        {
            if (encoder != null)
            {
                encoder.finishEncoding();
            }
            if (output != null)
            {
                output.close();
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        encoder = null;
        output = null;
    }

    /**
     * The library always writes the looping block, 19 bytes after the 13 of the header and the
     * screen descriptor; a GIF without it plays once.
     */
    private static final class LoopBlockFilter extends FilterOutputStream
    {
        private int written = 0;

        LoopBlockFilter(OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(int b) throws IOException
        {
            if (written < 13 || written >= 32)
            {
                out.write(b);
            }
            written++;
        }
    }
}
