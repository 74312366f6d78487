/*
 * Runs the same user-level checks against listGif and Records, two ListActivity screens over
 * AppPaths.dir, using Robolectric's parameterized runner with native graphics. setUp points the
 * app folders at a temporary folder and fills it with three one-colour GIFs made by ffmpeg, two
 * other files and a subfolder, each with a fixed modification time. It then starts the screen. The
 * records flag switches the expectations where the two screens differ. The private helpers wrap
 * the row click, the action choice, the rename and the confirm button, so each test reads as a
 * series of user steps.
 */
package com.dralatro.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import unnamed.AppPaths;
import unnamed.RecordItem;

/**
 * listGif and Records, the same screen from two versions, driven as a user would.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifListTest {

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row is one parameter set, so every test runs once per screen, named by the class.
        return Arrays.asList(new Object[][] {{listGif.class}, {Records.class}});
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Class<? extends ListActivity> screen;
    private final boolean records;
    private File dir;
    private ListActivity activity;

    public GifListTest(Class<? extends ListActivity> screen) {
        this.screen = screen;
        this.records = screen == Records.class;
    }

    @Before
    public void setUp() throws Exception {
        // The static paths are changed before the activity is built, so the screen reads the
        // temporary folder.
        Clips.usePaths(folder.getRoot());
        dir = new File(AppPaths.dir);
        dir.mkdirs();
        // The times 1000, 3000 and 500 seconds fix the order. listGif shows new.gif (3000),
        // old.gif (1000), tmp.gif (500). Records puts notes.txt (2000) between new.gif and
        // old.gif.
        gif("old.gif", "red", 1000);
        gif("new.gif", "blue", 3000);
        gif("tmp.gif", "green", 500);
        file("notes.txt", 2000);
        file("config.dat", 4000);
        new File(dir, "sub").mkdir();
        activity = Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void listsTheFilesNewestFirstWithSizeDateAndThumbnail() throws Exception {
        // listGif lists the .gif files; Records every file but config.dat, names with tmp and folders
        assertEquals(records ? Arrays.asList("new.gif", "notes.txt", "old.gif") : Arrays.asList("new.gif", "old.gif", "tmp.gif"), names());

        // Row 0 is new.gif, the newest. Its date text is 3000 seconds after the epoch, formatted
        // in the default time zone.
        View row = activity.getListAdapter().getView(0, null, activity.getListView());
        assertEquals("new.gif", text(row, R.id.toptext));
        // The pattern expects the whole-byte form, so the file must stay under 1024 bytes.
        assertTrue(text(row, R.id.centerText).matches("Size: \\d+ B"));
        assertEquals("Date: " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(3000000)), text(row, R.id.bottomtext));
        // new.gif was made blue, so the thumbnail's centre pixel should be 0x0000ff.
        assertColor(0x0000ff, thumbnail(row));

        if (records) {
            // a file that is no GIF gets the loader's placeholder
            assertColor(0x8d6e63, thumbnail(activity.getListAdapter().getView(1, null, activity.getListView())));
        }
    }

    @Test
    public void aMissingFolderLeavesTheListEmpty() {
        // dir points at a folder that is never created, so the screen starts with no adapter and
        // must not finish.
        AppPaths.dir = new File(folder.getRoot(), "none").getAbsolutePath() + File.separator;
        activity = Robolectric.buildActivity(screen).setup().get();

        assertNull(activity.getListAdapter());
        assertFalse(activity.isFinishing());

        ((ViewGroup) activity.findViewById(R.id.layoutPub)).getChildAt(3).performClick();
        // The fourth button needs no selected row. Confirming it with no folder still reports the
        // deletion.
        confirm();
        assertEquals(activity.getString(R.string.deletedconfirmation), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void choosingARowHighlightsItAndOpensTheActions() {
        shadowOf(activity.getListView()).performItemClick(1);

        View row = activity.getListAdapter().getView(1, null, activity.getListView());
        // The adapter builds row 1 anew here, so the highlight must come from the adapter's
        // remembered selection, not from the clicked view.
        assertEquals(0xA0BDD1DD, ((ColorDrawable) row.findViewById(R.id.LLRow).getBackground()).getColor());
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        // The action helper's indexes follow this list: 0 preview, 1 rename, 2 share, 3 delete, 4
        // delete all.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.actionRecords)), Arrays.asList(shadowOf(actions).getItems()));
    }

    @Test
    public void previewPlaysTheGif() {
        action(0, 0);

        GifImageView view = ShadowDialog.getLatestDialog().findViewById(R.id.gif1);
        GifDrawable gif = (GifDrawable) view.getDrawable();
        // The width of 32 and the 3 frames follow from gif(): s=32x24 for 0.3 s at 10 fps.
        assertEquals(32, gif.getIntrinsicWidth());
        assertEquals(3, gif.getNumberOfFrames());
        assertColor(0x0000ff, gif.getCurrentFrame());
    }

    @Test
    public void renameKeepsTheExtensionNumbersATakenNameAndIgnoresAnEmptyOne() {
        // a folder that does not exist: the rename fails, says so and leaves the row
        action(0, 1);
        rename("none/x");
        assertEquals(activity.getString(R.string.renamefileerror), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertTrue(new File(dir, "new.gif").exists());
        // After a failed rename new.gif is still the first row.
        assertEquals("new.gif", names().get(0));

        action(0, 1);
        // old.gif is taken, so renaming new.gif to "old" gets the extension back plus a -1 suffix,
        // giving old-1.gif.
        rename("old");

        assertFalse(new File(dir, "new.gif").exists());
        assertTrue(new File(dir, "old-1.gif").exists());
        assertEquals("old-1.gif", text(activity.getListAdapter().getView(0, null, activity.getListView()), R.id.toptext));

        action(0, 1);
        // An empty name changes nothing: the file and the first row keep old-1.gif.
        rename("");
        assertTrue(new File(dir, "old-1.gif").exists());
        assertEquals("old-1.gif", names().get(0));
    }

    @Test
    public void theButtonsActOnARenamedFile() {
        action(0, 1);
        // The share and delete buttons must then use party.gif, so the selection has to follow the
        // rename.
        rename("party");

        ViewGroup buttons = activity.findViewById(R.id.layoutPub);
        // Child 1 is share and child 2 delete, as buttonsAskForARowFirstThenActOnIt also shows.
        buttons.getChildAt(1).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(dir, "party.gif")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        buttons.getChildAt(2).performClick();
        confirm();
        assertFalse(new File(dir, "party.gif").exists());
    }

    @Test
    public void shareSendsTheGifWithAMessageInAChooser() {
        action(0, 2);

        // The share intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        assertEquals(Uri.fromFile(new File(dir, "new.gif")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.wantsharetext)));
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() {
        action(0, 3);
        confirm();

        assertFalse(new File(dir, "new.gif").exists());
        assertFalse(names().contains("new.gif"));
        // Both screens list three rows before the delete, so two are left.
        assertEquals(2, activity.getListAdapter().getCount());
    }

    @Test
    public void deleteAllEmptiesTheFolderAndReloadsTheList() {
        action(0, 4);
        confirm();

        // listGif deletes the .gif files; Records every file but .dat ones, and empty folders
        List<String> left = Arrays.asList(dir.list());
        // dir.list() has no fixed order, so the names are sorted before comparing.
        left.sort(null);
        assertEquals(records ? Arrays.asList("config.dat") : Arrays.asList("config.dat", "notes.txt", "sub"), left);
        // The list is empty for both screens, even though listGif leaves notes.txt and sub, which
        // it never lists.
        assertEquals(0, activity.getListAdapter().getCount());
    }

    @Test
    public void buttonsAskForARowFirstThenActOnIt() {
        ViewGroup buttons = activity.findViewById(R.id.layoutPub);
        // Children 0 to 2 need a selected row, and without one each shows the firstselectlist
        // message. Child 3, delete all, works without a row, so it is left out here.
        for (int i = 0; i < 3; i++) {
            buttons.getChildAt(i).performClick();
            assertEquals(activity.getString(R.string.firstselectlist), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        }

        shadowOf(activity.getListView()).performItemClick(0);
        buttons.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gif1) instanceof GifImageView);
        buttons.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        buttons.getChildAt(2).performClick();
        // Delete asks first, with the noablerecover text followed by the selected file's name.
        assertEquals(activity.getString(R.string.noablerecover) + " new.gif", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        buttons.getChildAt(3).performClick();
        confirm();
        assertEquals(0, activity.getListAdapter().getCount());
    }

    private void action(int row, int which) {
        shadowOf(activity.getListView()).performItemClick(row);
        // The item index picks the action. Idling the main looper lets the posted dialog or intent
        // appear.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field is found by type with a depth-first walk of the dialog's view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private void confirm() {
        // The confirm button belongs to SweetAlertDialog's own layout, hence the library's R
        // class.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = activity.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are RecordItem objects, and only their names are compared.
            names.add(((RecordItem) adapter.getItem(i)).name);
        }
        return names;
    }

    // waits for the loader's 80-pixel thumbnail in the row
    private static Bitmap thumbnail(View row) throws Exception {
        final ImageView icon = row.findViewById(R.id.icon);
        // The icon can hold another drawable first, so the check waits for a BitmapDrawable of
        // width 80. Clips.waitFor fails after a minute.
        Clips.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 80);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The walk is depth-first: the view itself, then each child in order. It returns null when
        // nothing in the tree has the type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertColor(int expected, Bitmap bitmap) {
        // Only the centre pixel is compared, through VideoConverterTest.assertColor.
        VideoConverterTest.assertColor(expected, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private void gif(String name, String color, long modifiedSeconds) throws Exception {
        File gif = new File(dir, name);
        // ffmpeg's lavfi colour source gives 0.3 s at 10 fps, which is three 32x24 frames of one
        // colour, written as a GIF.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=" + color + ":s=32x24:d=0.3:r=10",
                "-y", gif.getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());
        // setLastModified takes milliseconds, so the seconds are multiplied by 1000.
        gif.setLastModified(modifiedSeconds * 1000);
    }

    private void file(String name, long modifiedSeconds) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream output = new FileOutputStream(file)) {
            // Four bytes of text keep the file non-empty.
            output.write("text".getBytes());
        }
        file.setLastModified(modifiedSeconds * 1000);
    }
}
