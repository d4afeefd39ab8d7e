/*
 * Robolectric tests of MainActivity, run against a fresh directory under /sdcard that holds files
 * of whole megabytes. Storage is granted through the application shadow, the activity is built,
 * and Start.idleUntilScanDone runs main-looper posts until the "Scan done!" toast. The ListView
 * rows are then read as "N.0MB path" strings. Setup makes the directory and teardown removes it,
 * together with /sdcard when this test created it.
 */
package com.lannevo.useless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final File SDCARD = new File("/sdcard/");
    private boolean mMadeSdcard;
    private File mDir;

    @Before
    public void makeDir() {
        // Read before mkdirs, so teardown deletes /sdcard only if this run made it.
        mMadeSdcard = !SDCARD.exists();
        // The nanoTime suffix keeps directories from different runs apart; mkdirs returns false
        // for an existing directory, which would fail the assert.
        mDir = new File(SDCARD, "useless-test-" + System.nanoTime());
        assertTrue(mDir.mkdirs());
    }

    @After
    public void removeDir() {
        // Comes first because File.delete removes a directory only once it is empty.
        removeAll(mDir);
        if (mMadeSdcard) {
            SDCARD.delete();
        }
    }

    @Test
    public void startShowsScreenAndLoadsAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(activity.findViewById(R.id.listview) instanceof ListView);
        assertEquals("Delete", ((Button) activity.findViewById(R.id.delete_button)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // Matches the log message exactly, trailing space included.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(item -> item.msg.equals("ad load ")));
    }

    @Test
    public void asksForStorageThenScans() throws Exception {
        File file = makeFile("a.bin", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 1 must also be passed back to onRequestPermissionsResult below; no toast appears
        // before the answer arrives.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{MainActivity.READ_SDCARD, MainActivity.WRITE_SDCARD}, request.requestedPermissions);
        assertEquals(0, ShadowToast.shownToastCount());

        // Grants in the shadow as well, so the permission state matches the granted results handed
        // in next.
        grantStorage();
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Start.idleUntilScanDone();
        // A 1 MB file is shown as "1.0MB " followed by its full path.
        assertEquals(Collections.singletonList("1.0MB " + file), rows(activity));
    }

    @Test
    public void listsTenLargestVisibleFiles() throws Exception {
        List<File> files = makeFiles(11);
        // The hidden 20 MB and 30 MB files would outrank every other file, so their absence shows
        // that dot-names and dot-directories are skipped.
        makeFile(".hidden.bin", 20);
        makeFile(".hidden/inside.bin", 30);
        MainActivity activity = startWithStorage();

        List<String> expected = new ArrayList<>();
        // files.get(mb - 1) is the mb-MB file, so the ten rows run from 11 MB down to 2 MB; the 1
        // MB file is the eleventh and is left out.
        for (int mb = 11; mb >= 2; mb--) {
            expected.add(mb + ".0MB " + files.get(mb - 1));
        }
        assertEquals(expected, rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void deletesTickedRows() throws Exception {
        List<File> files = makeFiles(11);
        MainActivity activity = startWithStorage();
        ListView listView = activity.findViewById(R.id.listview);
        View deleteButton = activity.findViewById(R.id.delete_button);

        listView.setItemChecked(7, true);
        listView.setItemChecked(8, true);
        listView.setItemChecked(9, true);
        // Only rows 8 and 9 stay ticked; row i holds 11 - i MB, so they are the 3 MB and 2 MB
        // files, 5 MB in all.
        listView.setItemChecked(7, false);
        // A scan thread holds the activity's lock while it adds; Delete must not change the set
        // meanwhile.
        CountDownLatch locked = new CountDownLatch(1);
        AtomicInteger sizeWhileAdding = new AtomicInteger();
        new Thread(() -> {
            synchronized (activity) {
                locked.countDown();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                sizeWhileAdding.set(ReflectionHelpers.<Set<File>>getField(activity, "mScanResultTreeSet").size());
            }
        }).start();
        // Waits until the thread holds the lock before clicking. If Delete changed the set without
        // the lock, the thread would read 9 after its sleep, not 11.
        locked.await();
        deleteButton.performClick();
        assertEquals(11, sizeWhileAdding.get());

        assertFalse(files.get(2).exists());
        assertFalse(files.get(1).exists());
        assertEquals("5.0 MB storage freed !", ShadowToast.getTextOfLatestToast());
        List<String> expected = new ArrayList<>();
        for (int mb = 11; mb >= 4; mb--) {
            expected.add(mb + ".0MB " + files.get(mb - 1));
        }
        // With two rows gone, the 1 MB file moves up into the list as the ninth row.
        expected.add("1.0MB " + files.get(0));
        assertEquals(expected, rows(activity));

        // A second press frees nothing, shows 0.0 MB and leaves the rows as they were.
        deleteButton.performClick();
        assertEquals("0.0 MB storage freed !", ShadowToast.getTextOfLatestToast());
        assertEquals(expected, rows(activity));
    }

    @Test
    public void deleteWithFalseDeletesNothing() throws Exception {
        File file = makeFile("a.bin", 1);
        // Uses the same row format as the list. Passing false returns 0 and leaves the file on
        // disk.
        assertEquals(0, FileUtil.deleteAllFileFromDisk(Collections.singletonList("1.0MB " + file), false));
        assertTrue(file.exists());
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.READ_SDCARD, MainActivity.WRITE_SDCARD);
    }

    private static MainActivity startWithStorage() throws InterruptedException {
        // Granting before the build lets the activity start with storage already allowed, so no
        // request round-trip is needed.
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.idleUntilScanDone();
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        ListView listView = activity.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            // Items come back in adapter order, which is display order.
            rows.add((String) listView.getItemAtPosition(i));
        }
        return rows;
    }

    /**
     * @return files of 1 MB to count MB, in that order, with a space in each path
     */
    private List<File> makeFiles(int count) throws IOException {
        List<File> files = new ArrayList<>();
        for (int mb = 1; mb <= count; mb++) {
            // The space in each name checks that paths containing spaces survive the trip from row
            // text back to a file.
            files.add(makeFile("file " + mb + ".bin", mb));
        }
        return files;
    }

    private File makeFile(String name, int mb) throws IOException {
        File file = new File(mDir, name);
        // Needed for nested names such as ".hidden/inside.bin".
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the exact size without writing any data; the long factor keeps the
            // product out of int range.
            raf.setLength(mb * 1024L * 1024);
        }
        return file;
    }

    /**
     * Works depth-first because a directory deletes only when empty; listFiles returns null for
     * plain files.
     */
    private static void removeAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeAll(child);
            }
        }
        file.delete();
    }
}
