/*
 * Loads square MediaStore micro thumbnails of videos into ImageViews one at a time, caching each
 * by video id. processQueue takes the head of the queue and either shows a cached bitmap or starts
 * a ThumbnailLoadThread that fetches and scales the thumbnail, falling back to a bundled drawable.
 * The thread posts a callback to the thread that built it, which caches the result, sets the view,
 * clears busy and continues the queue.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dralatro.videotogif.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class VideoThumbnailLoader
{
	public static Activity activity;
	
	private static VideoThumbnailLoader instance;
	
	public HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    public Queue<ThumbnailRequest> queue = new LinkedList<ThumbnailRequest>();
    
	ThumbnailLoadThread loadThread;
	
	Bitmap defaultBitmap;
	
    boolean busy = false;

	public static VideoThumbnailLoader getInstance()
	{
        if (instance == null)
        {
            instance = new VideoThumbnailLoader();
        }
 
        return instance;
    }

	private VideoThumbnailLoader()
	{
	}
	
	public final class ThumbnailRequest
	{
		public ImageView view;
		public String key; // video id
		public Bitmap bitmap;
		public boolean cacheResult;
		
		public ThumbnailRequest(ImageView v, String k)
		{
			view = v;
			key = k;
			bitmap = null;
			cacheResult = true;
		}
	} 
	
	/**
	 * Must run on a thread with a Looper, because an uncached request constructs a
	 * ThumbnailLoadThread whose Handler binds to the calling thread.
	 */
	public final void processQueue()
	{
		while (true)
		{
			Iterator<ThumbnailRequest> iterator = queue.iterator();
			if (busy || !iterator.hasNext()) return;
			
			busy = true;
			ThumbnailRequest req = iterator.next();
			iterator.remove();
			
			if (cache.get(req.key) != null)
			{
				
				// The view gets this request's bitmap whatever it currently shows.
				if (req.view != null)
				{
					req.view.setImageBitmap(cache.get(req.key));
				}
				busy = false;
			}
			else
			{
				loadThread = new ThumbnailLoadThread(req);
				loadThread.start();
				return;
			}
		}
	}
	
	final class ThumbnailLoadThread extends Thread
	{
		public ThumbnailRequest request;

		final Handler handler = new Handler();
		
		public ThumbnailLoadThread(ThumbnailRequest r)
		{
			request = r;
		}
		
		public final void run()
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 3;
			
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// A key that is not a decimal number throws NumberFormatException here, on the load
			// thread.
			long vid = Long.parseLong(request.key);
        	Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), vid, MediaStore.Video.Thumbnails.MICRO_KIND, options);
  			if (bitmap != null)
  			{
  				// Density 1.5 gives a 120x120 square, stretched if the thumbnail is not square.
  				int newSize = (int)(80.0f * metrics.density);
  				request.bitmap = Bitmap.createScaledBitmap(bitmap, newSize, newSize, true);
  			}
  			else
  			{
				// A video with no thumbnail gets the bundled album drawable, scaled the same way.
				bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.album);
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
					ThumbnailRequest req = loadThread.request;
					if (req.bitmap != null)
					{
						if (req.cacheResult)
						{
							cache.put(req.key, req.bitmap);
						}
						if (req.view != null)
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
				
				// Reset even when loadThread was already null, so the next queued request can
				// start.
				loadThread = null;
				busy = false;
				processQueue();
			}
		};

	}
	
	
}
