/*
 * Holds shared helpers that act on the app as a user would, all of them static and built around
 * the main looper. Each helper that triggers work ends by draining the looper through idle.
 * waitFor repeats that drain with short sleeps until a condition holds, which lets results posted
 * from other threads arrive. The list and toast helpers look up fixed view ids, so they assume the
 * Home layouts and the custom toast layout.
 */
package com.lorvivia.kamlainstruments_technician;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user: start screens, pick side entries, wait for replies, read toasts. */
final class Ui {
    private Ui() {
    }

    static Home startHome(String user, String type) {
        // The preferences are written before the activity is built, so they are in place when it
        // is created; commit, unlike apply, writes before returning.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserID", 0).edit()
                .putString("User", user).putString("UserType", type)
                .putString("LocationAlertShown", "YES").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        return home;
    }

    static void openEntry(Home home, String label) {
        ListView list = home.findViewById(R.id.list);
        // getView is given a null convertView, so a fresh row is inflated for every position just
        // to read its label. The match is exact and case-sensitive, and the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.mene_id)).getText().toString().equals(label)) {
                // The position is also passed as the row id.
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    static RecyclerView listOf(Home home, int id) {
        RecyclerView list = home.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        // Measuring unspecified and then laying out to a fixed 1080 by 1920 box makes view holders
        // exist for the rows that fit. Without this, findViewHolderForAdapterPosition returns
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static String rowText(RecyclerView list, int position, int id) {
        // This throws NullPointerException if that position has no laid-out holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Taps the first complaint of the list and returns the details screen. */
    static View openComplaintDetails(Home home) {
        listOf(home, R.id.recylcerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The result is whatever fragment sits in content_frame after the click.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the reply from a server arrives. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only while the condition is false. Each round drains the looper
        // and sleeps 20 ms, so the loop runs at most about 1000 rounds before failing.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of the latest toast, custom layout or plain. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A custom toast view must contain custom_toast_message, or this throws.
        return view != null ? ((TextView) view.findViewById(R.id.custom_toast_message)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared; since equals(null) is false, waiting goes on while no
        // toast exists.
        waitFor(() -> text.equals(toast()));
    }
}
