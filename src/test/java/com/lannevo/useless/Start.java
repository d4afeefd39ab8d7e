package com.lannevo.useless;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The start: does the host's part for MainActivity under Robolectric, as Android would, and prints
 * every toast and the list's rows. With -Drows=0,2 it ticks those rows and presses Delete.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.READ_SDCARD, MainActivity.WRITE_SDCARD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilScanDone();
        int toastsPrinted = printToasts(0);
        ListView listView = activity.findViewById(R.id.listview);
        printRows(listView);

        String rows = System.getProperty("rows");
        if (rows != null) {
            for (String row : rows.split(",")) {
                listView.setItemChecked(Integer.parseInt(row.trim()), true);
            }
            activity.findViewById(R.id.delete_button).performClick();
            printToasts(toastsPrinted);
            printRows(listView);
        }
    }

    /**
     * The scan runs on its own thread and posts to the main looper: runs those posts until the
     * "Scan done!" toast, for a minute at most.
     */
    static void idleUntilScanDone() throws InterruptedException {
        for (int i = 0; i < 6000 && !ShadowToast.showedToast("Scan done!"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int printToasts(int from) {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : toasts.subList(from, toasts.size())) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return toasts.size();
    }

    private static void printRows(ListView listView) {
        System.out.println("rows:");
        for (int i = 0; i < listView.getCount(); i++) {
            System.out.println(i + "  " + listView.getItemAtPosition(i));
        }
    }
}
