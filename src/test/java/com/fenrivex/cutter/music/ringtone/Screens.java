package com.fenrivex.cutter.music.ringtone;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.cutter.music.ringtone.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts MainActivity, runs the main looper while background work
 * finishes, finds views by their text and taps list rows.
 */
public class Screens {

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 60 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the home screen's tile at this position. */
    public static void tapTile(MainActivity activity, int tile) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        idle();
    }

    /** Opens the tool of this home tile and gives its loaded list. */
    public static RecyclerView openTool(MainActivity activity, int tile) {
        tapTile(activity, tile);
        return loadedList(current(activity).getView(), R.id.view);
    }

    /** Opens the popup sheet of a row and taps the action with this title. */
    public static void tapInSheet(RecyclerView list, int row, String action) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.popup_menu).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), action).performClick();
        idle();
    }

    /** The shown dialog that holds this text. */
    public static Dialog dialogWithText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list of the current screen once its rows are loaded. */
    public static RecyclerView loadedList(View root, int id) {
        RecyclerView list = root.findViewById(id);
        waitUntil(() -> list.getAdapter() != null);
        idle();
        return list;
    }

    /** The texts of the given view in each row of the list, as its adapter binds them. */
    public static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The first view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
