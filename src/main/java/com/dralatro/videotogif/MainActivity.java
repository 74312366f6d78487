/*
 * Lets the user pick a video from the media store and shows its metadata, a thumbnail and a
 * RangeSeekBar over its length. It then converts the chosen start-to-end range to a uniquely named
 * GIF on a background thread. showRange keeps startMs and endMs current, and the range listener
 * calls it. convert reads the two values when its thread starts. While the conversion runs,
 * showProgress reposts itself every 250 ms until the finishing runnable clears converter. A result
 * of 1 opens the GIF list, and any other result shows a toast.
 */
package com.dralatro.videotogif;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

import unnamed.AppPaths;
import unnamed.MediaUtils;
import unnamed.RangeSeekBar;
import unnamed.VideoThumbnailLoader;

/**
 * The launcher: picks a clip, shows its information, thumbnail and range bar, and converts the
 * chosen range to a GIF.
 */
public class MainActivity extends Activity {

	static final int PICK_VIDEO = 1;

	String videoPath;
	int lengthMs;
	int startMs;
	int endMs;
	RangeSeekBar<Integer> rangeSeekBar;
	/**
	 * Non-null only while a conversion runs. It is cleared on the main thread, and showProgress
	 * keeps polling only while it is set.
	 */
	videoConverter converter;
	SweetAlertDialog progressDialog;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		new File(AppPaths.dir).mkdirs();
		new File(AppPaths.framesDir).mkdirs();

		findViewById(R.id.buttonPick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
			}
		});
		findViewById(R.id.buttonConvert).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				convert();
			}
		});
		findViewById(R.id.buttonGifs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, listGif.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a result without data leaves the current video
		// unchanged.
		if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null) {
			return;
		}
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The column indexes follow the projection order: 1 is the DATA path and 0 the
				// _ID. The thumbnail loader is given the id.
				showVideo(cursor.getString(1), cursor.getLong(0));
			}
			cursor.close();
		}
	}

	private void showVideo(String path, long id) {
		videoPath = path;

		metaVideoRetriever retriever = new metaVideoRetriever();
		retriever.retrieveVideoInfo(path);
		String info = retriever.duration + "\n" + retriever.videoInfo + "\n" + retriever.audioInfo + "\n" + retriever.getFrameSize();
		if (retriever.hasMetadata) {
			for (String tag : new String[] {retriever.title, retriever.artist, retriever.album, retriever.genre, retriever.track, retriever.date}) {
				// Empty tags are skipped so the info text gets no blank lines.
				if (tag.length() > 0) {
					info += "\n" + tag;
				}
			}
		}
		((TextView) findViewById(R.id.textInfo)).setText(info);
		// This length is the upper bound of both the range bar and the shown range.
		lengthMs = (int) MediaUtils.parseTimeMillis(retriever.duration);

		VideoThumbnailLoader.activity = this;
		VideoThumbnailLoader loader = VideoThumbnailLoader.getInstance();
		loader.queue.add(loader.new ThumbnailRequest((ImageView) findViewById(R.id.videoThumb), String.valueOf(id)));
		loader.processQueue();

		rangeSeekBar = new RangeSeekBar<Integer>(0, lengthMs, this);
		rangeSeekBar.setVideoSource(path, lengthMs);
		rangeSeekBar.rangeListener = new RangeSeekBar.RangeListener<Integer>() {
			@Override
			public void onRangeChanged(Integer minValue, Integer maxValue, int action) {
				showRange(minValue, maxValue);
			}
		};
		rangeSeekBar.valueListener = new RangeSeekBar.ValueListener<Integer>() {
			@Override
			public void onValueChanged(Integer value) {
				rangeSeekBar.setPlayheadRatio(value, lengthMs);
			}
		};
		LinearLayout layoutRange = (LinearLayout) findViewById(R.id.layoutRange);
		// Clearing the layout first keeps a single range bar when another video is picked.
		layoutRange.removeAllViews();
		layoutRange.addView(rangeSeekBar);
		// Starting with the full length means a convert without touching the bar takes the whole
		// video.
		showRange(0, lengthMs);
	}

	private void showRange(int start, int end) {
		startMs = start;
		endMs = end;
		((TextView) findViewById(R.id.textRange)).setText(MediaUtils.formatTimeTenths(start) + " - " + MediaUtils.formatTimeTenths(end));
	}

	private void convert() {
		if (videoPath == null) {
			Toast.makeText(this, R.string.pickfirst, Toast.LENGTH_SHORT).show();
			return;
		}
		String name = new File(videoPath).getName();
		// Using > 0 keeps a leading dot: ".hidden" stays whole instead of becoming an empty name,
		// while "clip.mp4" becomes "clip".
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		final String output = MediaUtils.uniqueFileName(AppPaths.dir, name, ".gif");
		// The frame rate and filter are passed as spinner positions, but the size as the selected
		// item's text.
		final int frameRate = ((Spinner) findViewById(R.id.spinnerFrameRate)).getSelectedItemPosition();
		final String size = ((Spinner) findViewById(R.id.spinnerSize)).getSelectedItem().toString();
		final int filter = ((Spinner) findViewById(R.id.spinnerFilter)).getSelectedItemPosition();
		// 0 loops forever; createGif turns 1 into -1, played once
		final int loop = ((CheckBox) findViewById(R.id.checkLoop)).isChecked() ? 0 : 1;
		final videoConverter conversion = new videoConverter();
		// The cancel button and the thread use the local copy. The field only tells showProgress
		// that a conversion is active.
		converter = conversion;

		progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText(getString(R.string.converting))
				.setCancelText(getString(R.string.cancel))
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						conversion.cancelled = true;
					}
				});
		// The dialog is not cancelable, so back cannot dismiss it while the thread runs.
		// Cancelling goes through the button, which only sets the conversion's cancelled flag.
		progressDialog.setCancelable(false);
		progressDialog.show();
		handler.post(showProgress);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The length argument is endMs - startMs. For the range 2000 to 5000 the call gets
				// a start of 2000 and a length of 3000.
				final int result = conversion.convertVideo(MainActivity.this, startMs, endMs - startMs, videoPath, output, frameRate, size, loop, filter, 10);
				// The ending work returns to the main thread through the handler. Clearing
				// converter there stops the showProgress loop at its next run.
				handler.post(new Runnable() {
					@Override
					public void run() {
						converter = null;
						progressDialog.dismiss();
						if (result == 1) {
							startActivity(new Intent(MainActivity.this, listGif.class));
						} else {
							Toast.makeText(MainActivity.this, R.string.convertfailed, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	final Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			if (converter != null) {
				// The counts come from videoConverter's static fields, not from the converter
				// instance.
				progressDialog.setContentText(videoConverter.frameCount + " / " + videoConverter.totalFrames + "  " + videoConverter.timeText);
				handler.postDelayed(this, 250);
			}
		}
	};
}
