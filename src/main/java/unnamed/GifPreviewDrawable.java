package unnamed;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Plays a GIF file in a GifImageView.
 */
public final class GifPreviewDrawable extends GifDrawable
{
    public GifPreviewDrawable(String path) throws IOException
    {
        super(path);
    }
}
