/*
 * Lists the files in AppPaths.dir as selectable rows with a thumbnail, name, size and date, and
 * lets the user preview, rename, share or delete one file, or delete the folder's contents.
 * loadRecords builds RecordItem objects, which onCreate sorts and hands to RecordAdapter. The
 * adapter keeps that same list, so removals and renames made on records followed by
 * notifyDataSetChanged update the rows directly. A tap on a row stores selectedRecord and
 * selectedName, which the single-file actions then read; an empty selectedName means nothing is
 * selected. Delete-all re-runs onCreate with the kept bundle to rebuild the screen, and
 * animateHeader resizes the header by animating its layout weight.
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
import unnamed.FileSizeFormatter;
import unnamed.RecordItem;
import unnamed.GifThumbnailLoader;

/**
 * List screen over the files in AppPaths.dir. Paths are built as dir + name with no
 * separator in between, so dir must end with one.
 */
public class Records extends ListActivity implements AbsListView.OnScrollListener {
    /**
     * Stays null when loadRecords returned null, which is why onDestroy checks it before clearing.
     */
    private RecordAdapter adapter;
    /**
     * Same list object the adapter displays, so edits here show up after notifyDataSetChanged.
     * Replaced on every onCreate run and null when the folder cannot be listed.
     */
    private ArrayList<RecordItem> records = new ArrayList<>();
    /**
     * Taken from the adapter at tap time, so it is the very element in records; remove finds it
     * and rename edits the row being shown.
     */
    private RecordItem selectedRecord;

    /**
     * Both listeners below dismiss this, so it must hold the showing dialog before either one
     * runs.
     */
    AlertDialog actionDialog;

    /**
     * Empty means no selection; the click handlers test its length, and it is reset to empty after
     * a single delete or a delete-all.
     */
    String selectedName = "";
    /**
     * Kept so delete-all and restartRunnable can call onCreate again with the same bundle.
     */
    Bundle savedState;
    int selectedPosition;
    /**
     * Incremented once per getView call on any row.
     */
    int redrawCount = 0;

    RelativeLayout headerLayout;
    private final Handler handler = new Handler();
    /**
     * Read by the animation listener at the end of a run: false means chain another animateHeader
     * call, true means stop.
     */
    boolean animatingOut = false;
    /**
     * Flips on every animateHeader call. It starts false, so the first call from onCreate plays
     * the shrinking direction.
     */
    boolean expanded = false;

    /**
     * Picks a direction from expanded and the current orientation, then animates the header weight
     * over one second. Trace from onCreate's first call: expanded is false, so the weight goes
     * from 0.3 to 0.1 in portrait (0.2 in landscape), animatingOut is true and nothing is chained.
     * On a later call expanded is true, so it grows from 0.1 to 0.3, and the listener then calls
     * back in to shrink again. Either way the header comes to rest at its compact weight.
     */
    public final void animateHeader() {
        float fromWeight, toWeight;

        Animation a;

        if (expanded) {
            animatingOut = false;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fromWeight = 0.1F;
                toWeight = 0.3F;
            } else {
                fromWeight = 0.2F;
                toWeight = 0.3F;
            }

            a = new WeightAnimation(fromWeight, toWeight);
        } else {
            animatingOut = true;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fromWeight = 0.3F;
                toWeight = 0.1F;
            } else {
                fromWeight = 0.3F;
                toWeight = 0.2F;
            }

            a = new WeightAnimation(fromWeight, toWeight);
        }

        // onAnimationEnd runs after expanded has already flipped, so the chained call takes the
        // other branch. That branch sets animatingOut to true, which stops the chain after one
        // grow-and-shrink cycle.
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animatingOut) {
                    animateHeader();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        a.setDuration(1000);

        headerLayout.startAnimation(a);

        // Flipped right after the start, before the animation ends, so the listener and any later
        // call see the new state.
        expanded = !expanded;
    }

    public void clickRemove(final View v) {
        // A 40 ms vibration as touch feedback, given before the selection is checked, so it fires
        // even when the error dialog follows.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(40L);

        if (selectedName.length() == 0) {
            // There was nothing selected
            showError(getString(R.string.firstselectlist));
        } else {
            confirmDelete();
        }
    }

    public void clickPlay(final View v) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(40L);

        if (selectedName.length() == 0) {
            // There was nothing selected
            showError(getString(R.string.firstselectlist));
        } else {
            boolean previewEnabled = AppPaths.enabled;
            showGifPreview();
        }
    }

    public void clickRemoveAll(final View v) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(40L);

        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(this.getString(R.string.areyousure))
                .setContentText(this.getString(R.string.areyousurewarning))
                .setConfirmText(this.getString(R.string.yesdeleteall))
                .setCancelText(this.getString(R.string.cancel))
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
                        // Empty Directory
                        File dir = new File(AppPaths.dir);
                        // Only names ending in ".dat" are kept. This is wider than loadRecords,
                        // which hides only "config.dat", names containing "tmp", and folders. A
                        // folder is removed only if it is empty, and a failed delete is just
                        // printed. A folder that cannot be listed gives null and is skipped.
                        File[] children = dir.listFiles();
                        for (File child : children != null ? children : new File[0]) {
                            if (!child.getName().endsWith(".dat")) {
                                if (!child.delete()) {
                                    System.out.println("Failed to delete " + child);
                                }
                            }
                        }

                        // Clears the selection and rebuilds the whole screen through onCreate.
                        // That reloads records from disk, installs a new adapter, resets the
                        // thumbnail loader, and replays the header animation.
                        selectedName = "";
                        onCreate(savedState);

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

    public void clickShare(final View v) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(40L);

        if (selectedName.length() == 0) {
            // There was nothing selected
            showError(getString(R.string.firstselectlist));
        } else {
            shareSelected();
        }
    }

    private void confirmDelete() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(this.getString(R.string.areyousure))
                .setContentText(getString(R.string.noablerecover) + " " + selectedName)
                .setConfirmText(this.getString(R.string.yesdelete))
                .setCancelText(this.getString(R.string.cancel))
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
                        // Delete
                        File delFile = new File(AppPaths.dir + selectedName);

                        if (delFile.exists()) {
                            delFile.delete();
                        }
                        // remove finds the element because selectedRecord is the object the
                        // adapter returned. invalidateViews then forces visible rows to redraw
                        // with the shifted contents.
                        records.remove(selectedRecord);
                        adapter.notifyDataSetChanged();
                        getListView().invalidateViews();
                        // Cleared only after the list is updated, since the dialog text above uses
                        // selectedName when it is built.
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
     * Deletes the selected file with no confirmation step, updating the list the same way
     * confirmDelete does, then dismisses actionDialog.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File delFile = new File(AppPaths.dir + selectedName);

            if (delFile.exists()) {
                delFile.delete();
            }
            records.remove(selectedRecord);
            adapter.notifyDataSetChanged();
            getListView().invalidateViews();
            actionDialog.dismiss();
            selectedName = "";
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionDialog.dismiss();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        findViewById(R.id.layoutPub);

        try {
            // Sets the header straight to the compact weight that animateHeader shrinks to for
            // this orientation: 0.1 in portrait, 0.2 in landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout header = (RelativeLayout) findViewById(R.id.layoutHeader);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
                params.weight = 0.1f;
                header.setLayoutParams(params);
            } else {
                RelativeLayout header = (RelativeLayout) findViewById(R.id.layoutHeader);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
                params.weight = 0.2f;
                header.setLayoutParams(params);
            }
        } catch (Exception e) {
            // IGNORE
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Points the shared loader at this activity and gives it an empty queue and cache.
            // Thumbnails from an earlier onCreate run are therefore not reused.
            GifThumbnailLoader.getInstance();
            GifThumbnailLoader.activity = this;
            GifThumbnailLoader.getInstance().queue = new LinkedList<>();
            GifThumbnailLoader.getInstance().cache = new HashMap<>();
        } catch (Exception e) {
            // A loader failure is only printed; the screen is still built below.
            e.printStackTrace();
        }

        try {
            savedState = savedInstanceState;
            // This is null when AppPaths.dir is not a directory or cannot be listed. No adapter is set
            // then, so the list stays empty.
            records = loadRecords(new File(AppPaths.dir));

            // On a re-run this replaces the whole view tree, which is why headerLayout and the
            // other views are looked up again after it.
            setContentView(R.layout.records);

            if (records != null) {
                // Sorting uses RecordItem's own ordering. Positions in the adapter follow this
                // sorted order, not the order on disk.
                Collections.sort(records);

                adapter = new RecordAdapter(this, records);
                setListAdapter(adapter);
            }

            headerLayout = (RelativeLayout) findViewById(R.id.layoutHeader);

            TextView tv = (TextView) findViewById(R.id.textViewSubHeaderTile);
            // Shows the folder path under the title.
            tv.setText(AppPaths.dir);

            findViewById(R.id.textViewTile);

            animateHeader();

            AppRater.appLaunched(this);
        } catch (Exception e) {
            // Any failure while building the screen logs, shows a short toast and closes the
            // activity.
            Log.e("Records.java", e.getMessage());

            Toast.makeText(this, getString(R.string.erroroccured), Toast.LENGTH_SHORT)
                    .show();
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // ArrayAdapter.clear empties the list it was given, which is records itself.
            adapter.clear();
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        try {
            // The position indexes the sorted list, so the item matches the row the user sees.
            selectedRecord = (RecordItem) l.getAdapter().getItem(position);
            selectedPosition = position;
            // The tapped row is highlighted by RecordAdapter.getView on the redraw that
            // notifyDataSetChanged triggers.
            adapter.selectedIndex = selectedPosition;
            adapter.notifyDataSetChanged();

            selectedName = selectedRecord.name;

            // The item index "which" follows the order of the R.array.actionRecords entries: 0
            // preview, 1 rename, 2 share, 3 delete, 4 delete-all.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.recordActions)
                    .setItems(R.array.actionRecords, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedName = selectedRecord.name;

                            if (which == 0) {
                                // Preview
                                showGifPreview();
                            } else if (which == 1) {
                                // Rename
                                LovelyTextInputDialog renameDialog = new LovelyTextInputDialog(Records.this, R.style.EditTextTintTheme)
                                        .setTopColorRes(R.color.greenDark)
                                        .setTitle(selectedName)
                                        .setMessage(getString(R.string.renamefile))
                                        .setIcon(R.drawable.rename)
                                        .setInputFilter(getString(R.string.renamefileerror), new LovelyTextInputDialog.TextFilter() {
                                            @Override
                                            public boolean check(String text) {
                                                // Accepts every input, so the filter's error text
                                                // never appears; empty input is handled in the
                                                // confirm listener instead.
                                                return true;
                                            }
                                        })
                                        .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                                            public void onTextInputConfirmed(String text) {
                                                // Empty text leaves the file and the record
                                                // untouched.
                                                if (text.length() > 0) {
                                                    try {
                                                        // Keeps everything after the last dot. With
                                                        // "clip.gif" and input "party" the target is
                                                        // "party.gif". A name with no dot gives index -1, so
                                                        // the whole name becomes the extension, and "clip"
                                                        // turns into "party.clip".
                                                        String extension = selectedName.substring(selectedName.lastIndexOf(".") + 1, selectedName.length());

                                                        String newName = AppPaths.dir + text + "." + extension;
                                                        String oldName = AppPaths.dir + selectedName;
                                                        String resultName = text + "." + extension;

                                                        int ii = 0;

                                                        File fRenamed = new File(newName);

                                                        // Adds a counter until the name is free. If
                                                        // "party.gif" exists it tries "party-1.gif", then
                                                        // "party-2.gif", and so on.
                                                        while (fRenamed.exists()) {
                                                            ii++;
                                                            newName = AppPaths.dir + text + "-" + String.valueOf(ii) + "." + extension;
                                                            resultName = text + "-" + String.valueOf(ii) + "." + extension;
                                                            fRenamed = new File(newName);
                                                        }

                                                        File fOld = new File(oldName);
                                                        // When renameTo returns false the error dialog is
                                                        // shown and the record keeps its old name.
                                                        if (!fOld.renameTo(fRenamed)) {
                                                            showError(getString(R.string.renamefileerror));
                                                            return;
                                                        }

                                                        // Updated in place without re-sorting, so the row
                                                        // keeps its position until the next reload.
                                                        selectedRecord.name = resultName;
                                                        selectedName = resultName;
                                                        adapter.notifyDataSetChanged();
                                                        getListView().invalidateViews();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });

                                renameDialog.show();

                            } else if (which == 2) {
                                // Share
                                shareSelected();
                            } else if (which == 3) {
                                // Delete
                                confirmDelete();
                            } else if (which == 4) {
                                // Delete All
                                new SweetAlertDialog(Records.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getString(R.string.areyousure))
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
                                            // Same steps as the confirm path in clickRemoveAll:
                                            // only names ending in ".dat" survive, then the screen
                                            // is rebuilt through onCreate.
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // Empty Directory
                                                File dir = new File(AppPaths.dir);
                                                File[] children = dir.listFiles();
                                                for (File child : children != null ? children : new File[0]) {
                                                    if (!child.getName().endsWith(".dat")) {
                                                        if (!child.delete()) {
                                                            System.out.println("Failed to delete " + child);
                                                        }
                                                    }
                                                }

                                                selectedName = "";
                                                onCreate(savedState);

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
                    })
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns null when recFolder is not a directory or listFiles gives null. Otherwise it returns
     * a list that may be empty, in listFiles order, which onCreate then sorts.
     */
    private static ArrayList<RecordItem> loadRecords(File recFolder) {
        ArrayList<RecordItem> records = null;

        if (recFolder.isDirectory()) {
            File[] files = recFolder.listFiles();
            if (files != null) {
                records = new ArrayList<RecordItem>();
                for (int i = 0; i < files.length; i++) {
                    // Don't add config files or folder as a record
                    if (("config.dat".equals(files[i].getName())) || (files[i].getName().contains("tmp")) ||
                            files[i].isDirectory()) {
                        continue;
                    } else {
                        RecordItem record = new RecordItem();
                        record.name = files[i].getName();
                        // The date is the file's last-modified time, and the size is stored
                        // already formatted as a string for display.
                        record.date = new Date(files[i].lastModified());
                        record.size = FileSizeFormatter.format(files[i].length());

                        records.add(record);
                    }
                }
            }
        }
        return records;
    }

    /**
     * Sends the selected file through the system chooser along with a fixed promotional message
     * and store link. Like the click handlers, it refuses to run with an empty selection.
     */
    private void shareSelected() {
        if (selectedName.length() == 0) {
            // There was nothing selected
            showError(getString(R.string.firstselectlist));
        } else {
            final String appurl = "market://details?id=com.example.videotogif";
            final StringBuffer mesg = new StringBuffer("Hi ! ");
            mesg.append(getString(R.string.wantshare) + "\n");
            mesg.append(getString(R.string.wantsharetext) + "\n ");
            mesg.append(appurl);

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Declares the content as a GIF whatever the file's real extension is.
            shareIntent.setType("image/gif");
            // Unlike the delete and rename paths, File(parent, child) joins with a separator
            // whether or not dir ends in one.
            Uri uri = Uri.fromFile(new File(AppPaths.dir, selectedName));
            // Asks for read access to be granted to the receiving app on the attached Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, mesg.toString());
            startActivity(Intent.createChooser(shareIntent, "Share..."));
        }
    }

    private void showError(final String errorMessage) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Oops...")
                .setContentText(errorMessage)
                .show();
    }

    /**
     * Shows a dialog holding a GifImageView and loads the selected file into it.
     */
    private void showGifPreview() {
        GifDrawable gif = null;

        final String filePath = AppPaths.dir + selectedName;

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View container = inflater.inflate(R.layout.fragment_layout, null);
        builder.setView(container);
        // The dialog is shown before decoding starts. The views in container can still be found
        // afterwards because container is the inflated view that was set on the builder.
        builder.show();

        try {
            gif = new GifDrawable(filePath);
        } catch (Exception e2) {
            // When decoding fails, gif stays null and the image view is given no drawable, so the
            // dialog opens empty.
            e2.printStackTrace();
        }

        final GifImageView gifView1 = (GifImageView) container.findViewById(R.id.gif1);
        gifView1.setImageDrawable(gif);
    }

    /**
     * Binds each RecordItem to the R.layout.row view and highlights the row at selectedIndex.
     */
    final class RecordAdapter extends ArrayAdapter<RecordItem> {
        private ArrayList<RecordItem> items;
        /**
         * -1 matches no position, so nothing is highlighted until onListItemClick sets it.
         */
        int selectedIndex = -1;

        public RecordAdapter(Context context, ArrayList<RecordItem> items) {
            super(context, R.layout.row, items);

            try {
                this.items = items;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            redrawCount++;

            View v = convertView;
            try {
                // A recycled row is reused as is, and only inflated when the list offers no
                // convertView.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row, null);
                }

                final LinearLayout llRow = (LinearLayout) v.findViewById(R.id.LLRow);

                // Both branches set a color, because a recycled view still carries the previous
                // row's background.
                if (selectedIndex == position) {
                    llRow.setBackgroundColor(0xA0BDD1DD);
                } else {
                    llRow.setBackgroundColor(Color.TRANSPARENT);
                }

                RecordItem record = items.get(position);

                if (record != null) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.icon);

                    // Set every time, so a recycled row starts from the placeholder before load is
                    // asked for this row's path.
                    imageView.setImageResource(R.drawable.gif48);
                    GifThumbnailLoader.getInstance().load(imageView, AppPaths.dir + record.name);

                    TextView toptext = (TextView) v.findViewById(R.id.toptext);
                    TextView centerText = (TextView) v.findViewById(R.id.centerText);
                    TextView bottomtext = (TextView) v.findViewById(R.id.bottomtext);

                    if (toptext != null) {
                        toptext.setText(record.name);
                    }

                    if (bottomtext != null) {
                        // Month, day, 24-hour time and minutes, laid out as in the pattern and
                        // formatted with the default locale.
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        final String dateCreated = sdf.format(record.date);
                        bottomtext.setText("Date: " + dateCreated);
                    }

                    if (centerText != null) {
                        centerText.setText("Size: " + record.size);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
    }

    /**
     * Moves the header's layout weight linearly between two values. Example: from 0.3 to 0.1 gives
     * a delta of -0.2, so at interpolatedTime 0.5 the weight is 0.2.
     */
    private final class WeightAnimation extends Animation {
        private final float fromWeight;
        private final float weightDelta;

        public WeightAnimation(float from, float to) {
            fromWeight = from;
            weightDelta = to - from;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Reads headerLayout's params on every frame, so the header must sit in a LinearLayout
            // or the cast fails.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            lp.weight = fromWeight + weightDelta * interpolatedTime;
            headerLayout.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            // Returning true tells the animation system that the view's bounds change as it runs,
            // which is what a weight change does.
            return true;
        }
    }

    /**
     * Created during construction, so it posts to the thread that built the activity.
     */
    final Handler mainHandler = new Handler();

    /**
     * Rebuilds the screen the same way delete-all does, but only when it is posted to a handler.
     */
    final Runnable restartRunnable = new Runnable() {
        public void run() {
            onCreate(savedState);
        }
    };
}
