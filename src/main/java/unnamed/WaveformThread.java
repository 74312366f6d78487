package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker started from onDraw when mode is not 1. It renders the audio waveform with ffmpeg and
 * draws it into the bar's frameCanvas.
 */
final class WaveformThread
	extends Thread
{
	// the range seek bar
	final RangeSeekBar rangeSeekBar;

	// constructor
	WaveformThread(RangeSeekBar rangeSeekBar)
	{
		super();
		this.rangeSeekBar = rangeSeekBar;
	}

	// override the run method
	@Override
	public final void run()
	{
		setPriority(Thread.MAX_PRIORITY);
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
			// showwavespic renders the whole audio track as a single 800x120 image.
			cmdList.add("showwavespic=s=800x120:colors=#FFFFFF");
			cmdList.add("-frames:v");
			cmdList.add("1");
			cmdList.add("-y");
			cmdList.add(rangeSeekBar.waveformPath);
	//run ffmpeg
			Process process = Runtime.getRuntime().exec(MediaUtils.toArray(cmdList));

			// ffmpeg logs to stderr. The loop waits until end of stream or the "muxing overhead"
			// summary line.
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
				RectF rectF = new RectF(0, rangeSeekBar.getHeight() - (rangeSeekBar.getHeight() / 3), rangeSeekBar.getWidth(), rangeSeekBar.getHeight());
				rangeSeekBar.paint.setColor(RangeSeekBar.WAVEFORM_SHADE);

				//draw rectangle shade of waveform area
				rangeSeekBar.frameCanvas.drawRect(rectF, rangeSeekBar.paint);

				// Inset by half a thumb on each side, so the waveform lines up with the track
				// between the paddings.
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

			// Set even when no image was produced, so the "Loading..." text is cleared.
			rangeSeekBar.waveformReady = true;

			new File(rangeSeekBar.waveformPath).delete();

			rangeSeekBar.postInvalidate();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
