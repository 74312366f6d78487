/*
 * Loads square thumbnails of image files into ImageViews one at a time, caching each result in
 * memory by file path. load tags the view, shows a cached bitmap at once or queues a request, and
 * processQueue hands the next uncached request to a background GifLoadThread. That thread decodes
 * and scales the file, falling back to a bundled drawable, then posts a callback to the thread
 * that created it. The callback caches the bitmap, updates the view if its tag still matches,
 * clears busy and continues the queue.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dralatro.videotogif.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class GifThumbnailLoader
{
	/**
	 * Must be set before the first uncached load, because the load thread reads display metrics
	 * and resources through it.
	 */
	public static Activity activity;
	
	private static GifThumbnailLoader instance;
	
	public HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    public Queue<GifRequest> queue = new LinkedList<GifRequest>();
    
	GifLoadThread loadThread;
	
	Bitmap defaultBitmap;
	
    /**
     * True from the moment a request is dequeued until its callback finishes, so at most one load
     * thread runs at a time.
     */
    boolean busy = false;

	public static GifThumbnailLoader getInstance()
	{
        if (instance == null)
        {
            instance = new GifThumbnailLoader();
        }
 
        return instance;
    }

	private GifThumbnailLoader()
	{
	}
	
	final class GifRequest
	{
		public ImageView view;
		public String key; // file path
		public Bitmap bitmap;
		public boolean cacheResult;
		
		public GifRequest(ImageView v, String k)
		{
			view = v;
			key = k;
			bitmap = null;
			cacheResult = true;
		}
	} 
	
	/**
	 * Must be called on a thread with a Looper, usually the UI thread, because an uncached key
	 * builds a GifLoadThread whose Handler binds to the calling thread.
	 */
	public final void load(ImageView view, String key)
	{
		// The view remembers the file it was last asked for, so an older load that finishes later
		// leaves it alone.
		if (view != null) view.setTag(key);
		if (cache.get(key) != null)
		{
			if (view != null)
			{
				view.setImageBitmap(cache.get(key));
			}
		}
		else
		{
			if (view != null)
			{
				// Clears the view so a reused view does not keep showing another file's thumbnail
				// while this one loads.
				view.setImageBitmap(null);
			}
			
			// remove a pending request for the same view, or for the same file if there is no view
			
			Iterator<GifRequest> iterator = queue.iterator();
			
			if (view != null)
			{
				// Only the first match is dropped, so each view keeps at most one pending request
				// as long as every request comes through here.
				while (iterator.hasNext())
				{
					if (view.equals(iterator.next().view))
					{
						iterator.remove();
						break;
					}
				}
			}
			else if (key != null)
			{
				while (iterator.hasNext())
				{
					if (iterator.next().key.equals(key))
					{
						iterator.remove();
						break;
					}
				}
				
			}
			
			queue.add(new GifRequest(view, key));
			processQueue();
		}
	}
	
	final void processQueue()
	{
		// Cache hits are applied inline and the loop moves on to the next request; the first
		// uncached request starts a thread and returns with busy still set.
		while (true)
		{
			Iterator<GifRequest> iterator = queue.iterator();
			if (busy || !iterator.hasNext()) return;
			
			busy = true;
			GifRequest req = iterator.next();
			iterator.remove();
			
			if (cache.get(req.key) != null)
			{
				
				if (req.view != null && req.key.equals(req.view.getTag()))
				{
					req.view.setImageBitmap(cache.get(req.key));
				}
				busy = false;
			}
			else
			{
				loadThread = new GifLoadThread(req);
				loadThread.start();
				return;
			}
		}
	}
	
	final class GifLoadThread extends Thread
	{
		public GifRequest request;

		final Handler handler = new Handler();
		
		public GifLoadThread(GifRequest r)
		{
			request = r;
		}
		
		public final void run()
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Asks the decoder to subsample, so it reads a smaller bitmap than the full file
			// before scaling.
			options.inSampleSize = 3;
			
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        	Bitmap bitmap = BitmapFactory.decodeFile(request.key, options);
  			if (bitmap != null)
  			{
  				// Output is a square of 80 density-independent pixels that ignores aspect ratio:
  				// density 2.0 gives 160x160.
  				int newSize = (int)(80.0f * metrics.density);
  				request.bitmap = Bitmap.createScaledBitmap(bitmap, newSize, newSize, true);
  			}
  			else
  			{
				bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gif80);
				
				if (bitmap != null)
				{
					int newSize = (int)(80.0f * metrics.density);
	  				request.bitmap = Bitmap.createScaledBitmap(bitmap, newSize, newSize, true);
				}
  			}
			
			handler.post(callback);
		}
		
		final Runnable callback = new Runnable()
		{
			public final void run()
			{
				if (loadThread != null)
				{
					GifRequest req = loadThread.request;
					if (req.bitmap != null)
					{
						if (req.cacheResult)
						{
							cache.put(req.key, req.bitmap);
						}
						if (req.view != null && req.key.equals(req.view.getTag()))
						{
							req.view.setImageBitmap(req.bitmap);
						}
					}
					else
					{
						if (defaultBitmap != null && req.view != null)
						{
							req.view.setImageBitmap(defaultBitmap);
						}
					}
				}
				
				loadThread = null;
				busy = false;
				processQueue();
			}
		};
	}
	
	
}
