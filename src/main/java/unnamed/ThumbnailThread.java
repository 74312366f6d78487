package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.dralatro.videotogif.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker started from onDraw in video mode. It tiles placeholders, then video frames, then a
 * waveform strip into the bar's frameCanvas, and requests redraws with postInvalidate because it
 * runs off the UI thread.
 */
final class ThumbnailThread
	extends Thread
{
	// the range seek bar
	final RangeSeekBar rangeSeekBar;

	// constructor
	ThumbnailThread(RangeSeekBar rangeSeekBar)
	{
		super();
		this.rangeSeekBar = rangeSeekBar;
	}

	// override the run method
	@Override
	public final void run()
	{
		MediaMetadataRetriever metaRetriever = null;
		try
		{
			//load video file
			File videoFile = new File(rangeSeekBar.videoPath);

			//get frame size
			int frameSize = (int) rangeSeekBar.frameWidth;

			//retrieve metadata
			metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(videoFile.getAbsolutePath());

			//assign correct number of frames
			float numThumbs = rangeSeekBar.getWidth() / rangeSeekBar.frameWidth;
			if (rangeSeekBar.getWidth() > (rangeSeekBar.frameWidth * numThumbs))
				numThumbs += 1;
			// The loops below compare against the float, so with 6.67 they draw 7 tiles and the
			// last one is cut off at the right edge.
			rangeSeekBar.thumbnailCount = (int) numThumbs;

			//get duration
			int videoDuration = rangeSeekBar.duration;

			int thumbNumber = 0;
				try
				{
					// Placeholder tiles fill the strip first, so tiles still loading show the
					// background image.
					Bitmap thumb = BitmapFactory.decodeResource(rangeSeekBar.appContext.getResources(), R.drawable.backvideothumb);

					if (thumb != null)
					{
						thumb = Bitmap.createScaledBitmap(thumb, frameSize, rangeSeekBar.getHeight(), true);
					}

					for (int i = 0; i < numThumbs; i++)
					{
						if (thumb != null)
						{
							rangeSeekBar.frameCanvas.drawBitmap(thumb, frameSize * i, 0, rangeSeekBar.paint);
						}
					}

					//recycle thumb
					thumb.recycle();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			//loop and add frames until cancelled
			while (thumbNumber < numThumbs && !rangeSeekBar.cancelled)
			{
				//get desired frame
				long desiredTime = (videoDuration / (long) numThumbs) * thumbNumber;
				// getFrameAtTime takes microseconds. CLOSEST_SYNC returns the nearest sync frame,
				// not the exact time.
				Bitmap desiredFrame = metaRetriever.getFrameAtTime(desiredTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

				//fall back to a generated thumbnail
				if (desiredFrame == null)
				{
					// An empty result means no thumbnail was made. The temporary file is deleted
					// after drawing.
					String thumbnail = ThumbnailGenerator.generateThumbnail(rangeSeekBar.videoPath, desiredTime, "80x80", "");

					if (thumbnail.length() > 0)
					{
						Bitmap myBitmap = BitmapFactory.decodeFile(thumbnail, new BitmapFactory.Options());

						if (myBitmap != null)
						{
							myBitmap = Bitmap.createScaledBitmap(myBitmap, frameSize, rangeSeekBar.getHeight(), true);

							//add frame to bitmap canvas and show it
							rangeSeekBar.frameCanvas.drawBitmap(myBitmap, frameSize * thumbNumber, 0, rangeSeekBar.paint);
						}

						try
						{
							new File(thumbnail).delete();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				else
				{
					desiredFrame = Bitmap.createScaledBitmap(desiredFrame, frameSize, rangeSeekBar.getHeight(), true);

					//add frame to bitmap canvas and show it
					rangeSeekBar.frameCanvas.drawBitmap(desiredFrame, frameSize * thumbNumber, 0, rangeSeekBar.paint);
				}

				//increment
				thumbNumber++;

				// Shows each tile as soon as it is drawn.
				rangeSeekBar.postInvalidate();
			}

			//release metaRetriever
			metaRetriever.release();

			try
			{
				//get video path
				String sourceVideo = rangeSeekBar.videoPath;

				//set waveform path
				rangeSeekBar.waveformPath = AppPaths.baseDir + "waveform.png";
				File waveForm = new File(rangeSeekBar.waveformPath);

				//delete any previous waveform
				if (waveForm.exists())
				{
					waveForm.delete();
				}

				//get waveform

				List<String> cmdList = new ArrayList<>();

				cmdList.add(AppPaths.ffmpegPath);
				cmdList.add("-i");
				cmdList.add(sourceVideo);
				cmdList.add("-filter_complex");
				// showwavespic renders the whole audio track as a single 800x120 image. -y lets
				// ffmpeg overwrite the output.
				cmdList.add("showwavespic=s=800x120:colors=#FFFFFF");
				cmdList.add("-frames:v");
				cmdList.add("1");
				cmdList.add("-y");
				cmdList.add(rangeSeekBar.waveformPath);

				//run ffmpeg
				Process process = Runtime.getRuntime().exec(MediaUtils.toArray(cmdList));

				// ffmpeg writes its log to stderr. Reading it waits for the run, and the loop ends
				// at end of stream or at the "muxing overhead" summary line.
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));

				//read first line
				String nextLine = br.readLine();

				//loop until muxing is reported
				while (nextLine != null)
				{
					Log.d("WaveForm generator", nextLine);
					nextLine = br.readLine();

					try
					{

						String progStr = MediaUtils.substringBetween(nextLine, "muxing overhead", "%");

						if (progStr.length() > 0 || nextLine.contains("muxing overhead"))
						{
							break;
						}
					}
					catch (Exception ex)
					{
					}
				}
				// destroy also closes the process's streams
				process.destroy();

				//check if we are using video mode
				if (rangeSeekBar.mode == 1)
				{
					// Video mode darkens the bottom third of the strip and draws the waveform
					// there.
					RectF rectF = new RectF(0, rangeSeekBar.getHeight() - (rangeSeekBar.getHeight() / 3), rangeSeekBar.getWidth(), rangeSeekBar.getHeight());
					rangeSeekBar.paint.setColor(RangeSeekBar.WAVEFORM_SHADE);

					//draw rectangle shade of waveform area
					rangeSeekBar.frameCanvas.drawRect(rectF, rangeSeekBar.paint);

					// Inset by half a thumb on each side, so the waveform spans the same x range
					// as the track. Example: width 400 and a 40px thumb give x 20..380.
					int offset = (int) rangeSeekBar.thumbWidth;

					//draw the waveform if it was created
					File waveFormFile = new File(rangeSeekBar.waveformPath);
					if (waveFormFile.exists())
					{
						//create options for bitmap
						BitmapFactory.Options options = new BitmapFactory.Options();
						//decode it
						Bitmap bitmap = BitmapFactory.decodeFile(waveFormFile.getAbsolutePath(), options);

						//draw it
						rangeSeekBar.frameCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, rangeSeekBar.getWidth() - offset, rangeSeekBar.getHeight() / 3, true), offset / 2, rangeSeekBar.getHeight() - (rangeSeekBar.getHeight() / 3), rangeSeekBar.paint);

						//recycle bitmap immediately
						bitmap.recycle();
					}
				}
				else
				{
					//draw waveform over the whole height
					int offset = (int) rangeSeekBar.thumbWidth;

					//draw the waveform if it was created
					File waveFormFile = new File(rangeSeekBar.waveformPath);
					if (waveFormFile.exists())
					{
						//create options for bitmap
						BitmapFactory.Options options = new BitmapFactory.Options();
						//decode it
						Bitmap bitmap = BitmapFactory.decodeFile(waveFormFile.getAbsolutePath(), options);

						//draw it
						rangeSeekBar.frameCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, rangeSeekBar.getWidth() - offset, rangeSeekBar.getHeight(), true), offset / 2, 0, rangeSeekBar.paint);

						//recycle bitmap immediately
						bitmap.recycle();
					}
				}

				// Set even when no image was produced, so the loading text goes away.
				rangeSeekBar.waveformReady = true;

				new File(rangeSeekBar.waveformPath).delete();

				rangeSeekBar.postInvalidate();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			try
			{
				if (metaRetriever != null) metaRetriever.release();
			}
			catch (Exception releaseEx)
			{
			}
		}
	}
}
