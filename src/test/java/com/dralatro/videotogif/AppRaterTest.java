/*
 * Launches Records repeatedly under Robolectric and checks its rating prompt. The first five
 * launches stay silent and the sixth asks. "Later" makes five more silent before the next ask, and
 * rating opens the store page and ends the asking.
 */
package com.dralatro.videotogif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private Records start() {
        return Robolectric.buildActivity(Records.class).setup().get();
    }

    @Test
    public void recordsAsksToRatePastTheLaunchCountAgainAfterLaterAndNotAfterRating() {
        for (int i = 0; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            start();
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        start();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            start();
        }
        // Still one dialog: the reset after "later" kept these five launches silent.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Records records = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected link carries the app's own package name, since the intent is built from
        // getPackageName.
        assertEquals(Uri.parse("market://details?id=com.dralatro.videotogif"), store.getData());

        start();
        // Two dialogs in all, so the launch after rating showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
