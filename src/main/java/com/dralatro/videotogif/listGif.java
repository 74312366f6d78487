/*
 * Shows the GIF files found in AppPaths.dir as a list, with a thumbnail, name, size and
 * modification date for each, and acts on one chosen file. A row click stores the item in
 * selectedItem and selectedName. Preview, rename, share and delete all read those fields, so an
 * empty selectedName means nothing is chosen. Deleting one file removes it from records, the list
 * the adapter wraps, while deleting all calls onCreate again to rebuild the screen from disk.
 * onCreate also resets the thumbnail loader and plays a header weight animation.
 */
package com.dralatro.videotogif;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import unnamed.AppPaths;
import unnamed.ExtensionFilter;
import unnamed.FileSizeFormatter;
import unnamed.GifThumbnailLoader;
import unnamed.MediaUtils;
import unnamed.RecordItem;

public class listGif extends ListActivity implements AbsListView.OnScrollListener {

	/**
	 * Dismissed by deleteListener and cancelListener, so it must be assigned before either of them
	 * is clicked.
	 */
	AlertDialog dialog;
	/**
	 * Kept so that later calls to onCreate can pass the same bundle again.
	 */
	Bundle sdState;
	int selIndex;
	RelativeLayout headerLayout;

	private RecordAdapter adapter;
	private RecordItem selectedItem;
    private ArrayList<RecordItem> records = new ArrayList<RecordItem>();
	/**
	 * An empty string means no selection; clickPlay, clickShare, clickRemove and shareSelected
	 * check its length before acting.
	 */
	String selectedName = "";
	/**
	 * Counts every getView call made on the adapter.
	 */
	int viewCount = 0;
	private final Handler handler = new Handler();
	/**
	 * animating and expanded steer animateHeader: expanded flips on each call, and animating tells
	 * the end listener whether to start another pass.
	 */
	boolean animating = false;
	boolean expanded = false;

	final Handler hand = new Handler();

	/**
	 * Runs onCreate again with the saved bundle, which reloads the file list from disk and
	 * rebuilds the view.
	 */
	final Runnable relView = new Runnable() {
		@Override
		public void run() {
			onCreate(sdState);
		}
	};

	/**
	 *
	 * @param msg error message
	 */
	private void showError(String msg) {
		// A warning-style dialog with a fixed title, used for rename failures and for actions
		// started without a selection.
		SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		mDialog.setTitleText("Oops...")
				.setContentText(msg)
				.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		findViewById(R.id.layoutPub);
		try {
			// Sets the header to the collapsed weight for the new orientation: 0.1 in portrait and
			// 0.2 in landscape, the same end values animateHeader uses. Any exception, such as
			// header params that are not LinearLayout params, is swallowed and the layout is left
			// as it was.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutHeader);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl
						.getLayoutParams();
				param.weight = 0.1f;
				rl.setLayoutParams(param);
			} else {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutHeader);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl
						.getLayoutParams();
				param.weight = 0.2f;
				rl.setLayoutParams(param);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Animates the layout weight of headerLayout rather than a drawing transform, so the header
	 * really resizes inside its LinearLayout parent.
	 */
	final class HeaderWeightAnimation extends Animation {
		private final float startWeight;
		private final float weightDelta;

		public HeaderWeightAnimation(float fromWeight, float toWeight) {
			startWeight = fromWeight;
			// Stored as a difference so that applyTransformation can scale it by the interpolated
			// time.
			weightDelta = toWeight - fromWeight;
		}

		@Override

		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
					headerLayout.getLayoutParams();
			// Example: going from 0.3 to 0.1 gives a delta of -0.2, so at interpolatedTime 0.5 the
			// weight is 0.3 + (-0.2 * 0.5) = 0.2.
			layoutParams.weight = startWeight + weightDelta * interpolatedTime;
			headerLayout.setLayoutParams(layoutParams);
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework that the animation changes layout bounds, so the parent lays out
			// again on each frame.
			return true;
		}
	}

	/**
	 * expanded starts false, so the first call sets animating, shrinks the header from 0.3 to the
	 * orientation's collapsed weight and sets expanded; its end listener then stops. A later call
	 * with expanded true clears animating and grows the header back to 0.3. Its end listener then
	 * calls animateHeader again, which collapses the header once more and stops. Each animation
	 * lasts 1000 ms.
	 */
	public void animateHeader() {
		final Animation a;
		if (expanded) {
			animating = false;
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				a = new HeaderWeightAnimation(0.1f, 0.3f);
			} else {
				a = new HeaderWeightAnimation(0.2f, 0.3f);
			}
		} else {
			animating = true;
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				a = new HeaderWeightAnimation(0.3f, 0.1f);
			} else {
				a = new HeaderWeightAnimation(0.3f, 0.2f);
			}
		}

		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!animating)
					animateHeader();
			}
		});

		a.setDuration(1000);
		headerLayout.startAnimation(a);
		// Flipped after the animation starts, so the recursive call from the end listener sees the
		// new state.
		expanded = !expanded;
	}

	/**
	 * Activity onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The loader's activity, queue and cache are replaced on every onCreate, including the
			// re-runs after delete all, so thumbnails of removed files do not stay in the cache.
			GifThumbnailLoader.getInstance();
			GifThumbnailLoader.activity = this;
			GifThumbnailLoader.getInstance().queue = new LinkedList<>();
			GifThumbnailLoader.getInstance().cache = new HashMap<>();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			sdState = savedInstanceState;
            // Returns null when the folder is missing or cannot be listed; in that case no adapter
            // is set and the list stays empty.
            records = listRecords(new File(AppPaths.dir));

			setContentView(R.layout.records);
			if (records != null) {
				// Sorted in RecordItem's natural order before the adapter wraps this same list, so
				// records and the adapter share one list.
				Collections.sort(records);

				adapter = new RecordAdapter(this, records);
				setListAdapter(adapter);
			}

			headerLayout = (RelativeLayout) findViewById(R.id.layoutHeader);
			TextView subtitle = (TextView) findViewById(R.id.textViewSubHeaderTile);
			subtitle.setText(AppPaths.dir);

			findViewById(R.id.textViewTile);

			animateHeader();
		} catch (Exception e) {

			// Any failure while building the screen logs the message, shows a toast and closes the
			// activity.
			Log.e("listGif.java", e.getMessage());
			Toast.makeText(this, getString(R.string.erroroccured),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void showGifPreview()  {

        // The path is built by plain concatenation, so AppPaths.dir must end with a path separator
        // for it to name the file.
        String fileName = AppPaths.dir + selectedName;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(listGif.this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.fragment_layout, null);


        builder.setView(dialogLayout);
        // The dialog is shown before the GIF is decoded. If decoding throws, gif stays null and
        // the dialog shows an empty image view.
        builder.show();


        GifDrawable gif = null;

        try {
            gif = new GifDrawable(fileName);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        GifImageView gifImageView = (GifImageView)dialogLayout.findViewById(R.id.gif1);
        gifImageView.setImageDrawable(gif);


    }

	/**
	 * Item click selection
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int p, long id) {

		try {
			// Reads the item through the list's adapter, then stores its position in RecordAdapter
			// so that getView draws that row highlighted.
			selectedItem = (RecordItem) l.getAdapter().getItem(p);
			selIndex = p;

			adapter.selectedIndex = selIndex;
			adapter.notifyDataSetChanged();
			selectedName = selectedItem.name;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.recordActions)
				    .setItems(R.array.actionRecords, new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int which) {
				       			selectedName = selectedItem.name;
				                // The 'which' argument contains the index position
				                // of the selected item
				                   if(which == 0){ // Play

								   		showGifPreview();


				                   } else if(which == 1){ // Rename


								   		LovelyTextInputDialog dlg = new LovelyTextInputDialog(listGif.this,R.style.EditTextTintTheme);

					                   dlg.setTopColorRes(R.color.greenDark)
								       .setTitle(selectedName)
								       .setMessage(getString(R.string.renamefile))
								       .setIcon(R.drawable.rename)
								       .setInputFilter(getString(R.string.renamefileerror), new LovelyTextInputDialog.TextFilter() {
								           @Override
								           public boolean check(String text) {
								               // The filter accepts any text, so the only input
								               // check is the non-empty test made on confirm.
								               return true;
								           }
								       })

								       .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
								           @Override
								           public void onTextInputConfirmed(String text) {

								        	   if (text.length() > 0){
								        		   try{
								        		    	String oldName = selectedName;
								        		    	// Keeps the old extension. If the name has no dot,
								        		    	// lastIndexOf gives -1 and the whole old name
								        		    	// becomes the extension.
								        		    	String ext =oldName.substring(oldName.lastIndexOf(".")+1, oldName.length());
								        			   	String newPath = AppPaths.dir + text + "." + ext;
								        			   	String currentFileName = AppPaths.dir+oldName;

								        			   	File newFile = new File(newPath);
								        			   	int index = 0;
								        			   	String newName = text + "." + ext;
								                    	// Adds a counter until the name is free. Example:
								                    	// renaming to "cat" when cat.gif and cat-1.gif both
								                    	// exist tries cat.gif, then cat-1.gif, and settles
								                    	// on cat-2.gif.
								                    	while (newFile.exists()){
								                    		index++;
								                    		 newPath = AppPaths.dir + text +"-" + String.valueOf(index) + "." + ext;
								                    		 newName = text +"-" + String.valueOf(index) + "." + ext;
								                    		 newFile = new File(newPath);
								                    	}

								                    	File currentFile = new File(currentFileName);

								                    	// On failure the error dialog is shown and nothing
								                    	// else changes, so the list and the media store
								                    	// still describe the old file.
								                    	if (!currentFile.renameTo(newFile)) {
								                    		showError(getString(R.string.renamefileerror));
								                    		return;
								                    	}
								                    	// Drops the old path from the media store and asks
								                    	// the scanner to index the new file, so galleries
								                    	// see the renamed file.
								                    	MediaUtils.removeFromMediaStore(listGif.this, new File(currentFileName));
								                    	try {
															Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
															Uri contentUri = Uri.fromFile( newFile );
															mediaScanIntent.setData( contentUri );
															sendBroadcast( mediaScanIntent );
														}catch(Exception e){
															e.printStackTrace();
														}

								                    	// Updates the shared item in place. The list is not
								                    	// sorted again, so the row keeps its position until
								                    	// the next onCreate.
								                    	selectedItem.name = newName;
								                    	selectedName = newName;
								                    	adapter.notifyDataSetChanged();
								                		getListView().invalidateViews();
								                    }catch(Exception e){
								                    	e.printStackTrace();

								                    }
								        	   	}
								           }
								       })
								       .show();

				                   } else if(which == 2){ // Share
				                	   shareSelected();
				                   } else if(which == 3){ // Delete
				                	   showRemoveConfirm();
				                   }   else if(which == 4){ // Remove all


										SweetAlertDialog mDialog = new SweetAlertDialog(listGif.this, SweetAlertDialog.WARNING_TYPE);
										mDialog.setTitleText(getString(R.string.areyousure))
												.setContentText(getString(R.string.areyousurewarning))
												.setConfirmText(getString(R.string.yesdeleteall))
												.setCancelText(getString(R.string.cancel))
												.showCancelButton(true)
												.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(SweetAlertDialog sDialog) {
														sDialog.cancel();
													}
												})
												.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(SweetAlertDialog sDialog) {
														// Deletes every .gif in the folder, printing each
														// file that could not be deleted and removing its
														// media store entry either way. A null listing
														// throws inside the try and is only printed.
														File f = new File(AppPaths.dir);
														try {
															for (File file : f
																	.listFiles(new ExtensionFilter(new String[]{".gif"}))) {
																if (!file.delete()) {
																	System.out
																			.println("Failed to delete "
																					+ file);
																}
																MediaUtils.removeFromMediaStore(listGif.this, file);
															}

														} catch (Exception e) {
															e.printStackTrace();
														}

														selectedName = "";
														// Rebuilds the whole screen from disk instead of
														// editing records, which also resets the thumbnail
														// loader and replays the header animation.
														listGif.this.onCreate(sdState);

														// Turns the same dialog into a success message
														// rather than opening a new one.
														sDialog.setTitleText(getString(R.string.deleted))
																.setContentText(getString(R.string.deletedconfirmation))
																.setConfirmText(getString(R.string.ok))
																.showCancelButton(false)
																.setConfirmClickListener(null)
																.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
													}
												})
												.show();



				                   }
				               }
				        }).create().show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Play selected file
	 *
	 * @param v
	 */
	public void clickPlay(View v) {

		// Vibrates for 40 ms as button feedback before checking the selection.
		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(40);

		if (selectedName.length() == 0) {
			showError(getString(R.string.firstselectlist));
		} else {
			// Both branches open the same preview, so the flag does not change the result here.
			if (AppPaths.enabled == true){
                showGifPreview();
			}else{
				showGifPreview();
			}
		}

	}

	private static final ExtensionFilter gifFilter = new ExtensionFilter(new String[]{".gif"});
	
	/**
	 * Get list of files on gif folder
	 * @param dirFile gif folder
	 * @return list of files
	 */
	private static ArrayList<RecordItem> listRecords(File dirFile) {
		RecordItem item = null;

        ArrayList<RecordItem> records = null;
		if (dirFile.isDirectory()) {

			File[] listFiles = dirFile.listFiles(gifFilter);

			if (listFiles!= null) {

				int count = listFiles.length;
                records = new ArrayList<RecordItem>();

				for (int i = 0; i < count; i++) {
					item = new RecordItem();

					item.name = listFiles[i].getName();
					item.date = new Date(listFiles[i].lastModified());

					item.size = FileSizeFormatter.format(listFiles[i].length());

					records.add(item);
				}
			}
		}

		return records;
	}

	/**
	 * Adapter to show list
	 */
	final class RecordAdapter extends ArrayAdapter<RecordItem> {
		/**
		 * Position of the highlighted row; -1 means no row is highlighted.
		 */
		int selectedIndex = -1;
		private ArrayList<RecordItem> items;

		public RecordAdapter(Context context, ArrayList<RecordItem> items) {
			super(context, R.layout.row, items);
			try {
				this.items = items;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given and inflates R.layout.row only otherwise,
			// so every field below is set on each call to overwrite the old row's content.
			View view = convertView;

			viewCount += 1;
			try {
				if (view == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.row, null);
				}

				LinearLayout ll = (LinearLayout) view.findViewById(R.id.LLRow);

				if (selectedIndex == pos) {
					ll.setBackgroundColor(0xA0BDD1DD); // selected
				} else {
					ll.setBackgroundColor(Color.TRANSPARENT); // not selected
				}

				RecordItem record = items.get(pos);
				if (record != null) {
					ImageView icon = (ImageView) view.findViewById(R.id.icon);
					// Sets the generic icon first, so a recycled row does not keep the previous
					// file's image before the loader handles this path.
					icon.setImageResource(R.drawable.gif48);
					GifThumbnailLoader.getInstance().load(icon, AppPaths.dir+record.name);
					
					TextView top = (TextView) view.findViewById(R.id.toptext);
					TextView center = (TextView) view.findViewById(R.id.centerText);
					TextView bottom = (TextView) view.findViewById(R.id.bottomtext);

					// Each text view is checked for null, so a row layout that lacks one of them
					// still renders.
					if (top != null) {
						top.setText(record.name);
					}

					if (bottom != null) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm");
						String date = sdf.format(record.date);

						bottom.setText("Date: " + date);
					}

					if (center != null) {
						center.setText("Size: " + record.size);
					}

				}
			} catch (Exception e) {
				// Any error is printed, and the row is returned as far as it was filled.
				e.printStackTrace();
			}

			return view;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		if (adapter != null) {
			// ArrayAdapter.clear empties the list it wraps, which is records itself.
			adapter.clear();
		}

		System.gc();

		super.onDestroy();
	}

	private void showRemoveConfirm(){


		SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		mDialog.setTitleText(getString(R.string.areyousure))
				.setContentText(getString(R.string.noablerecover) + " " + selectedName)
				.setConfirmText(getString(R.string.yesdelete))
				.setCancelText(getString(R.string.cancel))
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						// Removes the media store entry before deleting the file, then removes
						// selectedItem from records. Because the adapter wraps that list,
						// notifyDataSetChanged drops the row.
						File f = new File(AppPaths.dir + selectedName);
						if (f.exists()) {
							MediaUtils.removeFromMediaStore(listGif.this, f);
							f.delete();
						}

						records.remove(selectedItem);
						adapter.notifyDataSetChanged();

						getListView().invalidateViews();

						// Clearing the name makes later play, share and remove clicks ask for a
						// selection first.
						selectedName = "";

						sDialog.setTitleText(getString(R.string.deleted))
								.setContentText(getString(R.string.deletedconfirmation))
								.setConfirmText(getString(R.string.ok))
								.showCancelButton(false)
								.setConfirmClickListener(null)
								.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					}
				})
				.show();

	}

	/**
	 * Runs the same deletion steps as the confirm handler in showRemoveConfirm, then closes
	 * dialog.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			File f = new File(AppPaths.dir + selectedName);
			if (f.exists()) {

				MediaUtils.removeFromMediaStore(listGif.this,f);

				f.delete();
			}

            records.remove(selectedItem);
			adapter.notifyDataSetChanged();

			getListView().invalidateViews();

			dialog.dismiss();
			selectedName = "";

		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			dialog.dismiss();

		}
	};

	private void shareSelected(){

		try {
			// Checks the selection itself, so the check in clickShare is repeated here.
			if (selectedName.length() == 0) {
				showError(getString(R.string.firstselectlist));
			} else {
				// The body holds a greeting, two strings and a store link to the app. The file
				// goes as a file Uri in EXTRA_STREAM with a read grant, and the chooser lets the
				// user pick the target.
				StringBuffer body = new StringBuffer("Hi ! ")
						.append(getString(R.string.wantshare) + "\n")
						.append(getString(R.string.wantsharetext) + "\n market://details?id=com.dralatro.videotogif");
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/gif");
				Uri url = Uri.fromFile(new File(AppPaths.dir,selectedName));
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_STREAM, url );
				share.putExtra(Intent.EXTRA_TEXT, body.toString());
				startActivity(Intent.createChooser(share, "Share..."));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clickShare(View v) {
		try {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(40);

			if (selectedName.length() == 0) {
				showError(getString(R.string.firstselectlist));
			} else {
				shareSelected();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clickRemove(View v) {

		try {

			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(40);

			if (selectedName.length() == 0) {
				showError(getString(R.string.firstselectlist));
			} else {


				// Only asks for confirmation; the deletion happens in the confirm handler of
				// showRemoveConfirm.
				showRemoveConfirm();




			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for confirmation without needing a selection. On confirm it runs the same steps as the
	 * delete-all item of the row dialog: it deletes every .gif, clears the selection and calls
	 * onCreate again to rebuild the list.
	 */
	public void clickRemoveAll(View v) {

		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(40);


		SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		mDialog.setTitleText(getString(R.string.areyousure))
		.setContentText(getString(R.string.areyousurewarning))
		.setConfirmText(getString(R.string.yesdeleteall))
		.setCancelText(getString(R.string.cancel))
		.showCancelButton(true)
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				 sDialog.cancel();
			}
		})
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				File f = new File(AppPaths.dir);
				try {
					for (File file : f
							.listFiles(new ExtensionFilter(new String[]{".gif"}))) {
						if (!file.delete()) {
							System.out
									.println("Failed to delete "
											+ file);
						}
						MediaUtils.removeFromMediaStore(listGif.this, file);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				selectedName = "";
				listGif.this.onCreate(sdState);

				sDialog.setTitleText(getString(R.string.deleted))
						.setContentText(getString(R.string.deletedconfirmation))
						.setConfirmText(getString(R.string.ok))
						.showCancelButton(false)
						.setConfirmClickListener(null)
						.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			}
		})
		.show();
	}
}
