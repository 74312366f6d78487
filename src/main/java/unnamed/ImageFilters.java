package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour filters for GIF frames. Each returns a new mutable bitmap of the source's size, so the
 * caller can draw on it even when the source was decoded immutable.
 */
public final class ImageFilters
{
    private static final int BW = 0, RED = 1, LOMO = 2;

    // grey with dark corners
    public static Bitmap applyVignetteBw(Bitmap source)
    {
        return apply(source, BW);
    }

    // red tint with dark corners
    public static Bitmap applyVignetteRed(Bitmap source)
    {
        return apply(source, RED);
    }

    // more contrast and saturation with dark corners
    public static Bitmap applyLomo(Bitmap source)
    {
        return apply(source, LOMO);
    }

    private static Bitmap apply(Bitmap source, int filter)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        double centerX = width / 2.0, centerY = height / 2.0;
        double farthest = centerX * centerX + centerY * centerY;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int pixel = pixels[y * width + x];
                double r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                double grey = 0.299 * r + 0.587 * g + 0.114 * b;
                if (filter == BW)
                {
                    r = g = b = grey;
                } else if (filter == RED)
                {
                    r = grey * 1.2 + 40;
                    g = grey * 0.6;
                    b = grey * 0.6;
                } else
                {
                    r = (grey + (r - grey) * 1.4 - 128) * 1.3 + 128;
                    g = (grey + (g - grey) * 1.4 - 128) * 1.3 + 128;
                    b = (grey + (b - grey) * 1.4 - 128) * 1.3 + 128;
                }
                // the light falls to 30% in the corners
                double dx = x - centerX, dy = y - centerY;
                double light = 1 - 0.7 * (dx * dx + dy * dy) / farthest;
                pixels[y * width + x] = Color.argb(Color.alpha(pixel), clamp(r * light), clamp(g * light), clamp(b * light));
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(double value)
    {
        return (int) Math.max(0, Math.min(255, value));
    }

    private ImageFilters()
    {
    }
}
