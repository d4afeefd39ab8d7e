/*
 * Walks the storage tree on a background thread, collects files that are writable and not hidden
 * in a set ordered by a comparator, and shows the first ten as checkable rows the user can delete.
 * onCreate sets up the ad, the list and the delete button. It then starts the scan, or first asks
 * for storage permission and starts it from the permission callback. Each file found is added
 * under the activity's lock and redraws the list; deleting removes files from disk, then from the
 * set under the same lock, then redraws.
 */
package com.lannevo.useless;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    public static final boolean IS_PRODUCTION = true;

    public static final String WRITE_SDCARD = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_SDCARD = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The scan thread adds to this set and the UI thread reads it and removes from it. Those
     * additions, reads and removals are synchronized on the activity. FileSizeComparator fixes its
     * order and so which files count as the first ten.
     */
    private final TreeSet<File> mScanResultTreeSet = new TreeSet<>(new FileSizeComparator());
    private ListView mListView;
    private Button mDeleteButton;
    private ProgressBar mProgressBar;

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initAds();

        mListView = findViewById(R.id.listview);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mDeleteButton = findViewById(R.id.delete_button);
        mDeleteButton.setOnClickListener(new DeleteButtonListener());

        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0); // not true, but only for the first time

        // The scan starts now only if both permissions are granted; otherwise it waits for the
        // result of request code 1.
        if (!canReadWriteSDcard()) {
            ActivityCompat.requestPermissions(this, new String[]{READ_SDCARD, WRITE_SDCARD}, 1);
        } else {
            kickOffScanTask();
        }
    }

    private void initAds() {
        MobileAds.initialize(this, getResources().getString(R.string.appAdId));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new DebugAdListener());
    }

    private boolean canReadWriteSDcard() {
        return ContextCompat.checkSelfPermission(this, WRITE_SDCARD) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, READ_SDCARD) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Permissions are checked again rather than reading grantResults or requestCode, so a
        // denial only shows the toast.
        if (canReadWriteSDcard()) {
            kickOffScanTask();
        } else {
            Toast.makeText(this, "No storage permission, nothing scanned", Toast.LENGTH_LONG).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void kickOffScanTask() {
        File rootFile = FileUtil.getRootFile();
        Toast.makeText(this, "scan ongoing ...", Toast.LENGTH_SHORT).show();
        new Thread(new ScanTask(rootFile)).start();
    }


    private void reDrawListViewUI() {
        // The ten paths are copied under the lock on the calling thread, so the UI runnable
        // touches only this new list, never the shared set.
        final List<String> list = getTop10FromResult();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayAdapter adapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_list_item_multiple_choice, list) {
                    @Override
                    public Object getItem(int position) {
                        String filePath = (String) super.getItem(position);

                        // Rows hold plain paths but are shown and returned as strings like "12.3MB
                        // /sdcard/a b.mp4", with the size read from disk on each call. That is why
                        // deleting skips past the first space and matching uses the path suffix.
                        return String.format("%.1fMB %s", FileUtil.getFileSizeMb(filePath), filePath);
                    }
                };
                mListView.setAdapter(adapter);
            }
        });
    }

    /**
     * This is an instance method, so it locks the activity, as getTop10FromResult and the removal
     * code do.
     */
    private synchronized void addToResult(File file, TreeSet<File> resultSet) {
        resultSet.add(file);
    }

    /**
     * @return always new list
     */
    @NonNull
    private synchronized List<String> getTop10FromResult() {
        List<String> result = new ArrayList<>();
        Iterator<File> setIterator = mScanResultTreeSet.iterator();
        // Stops at ten or when the set runs out: 25 files give 10 paths, 3 give 3, and an empty
        // set gives an empty list.
        while (result.size() < 10 && setIterator.hasNext()) {
            result.add(setIterator.next().getAbsolutePath());
        }
        return result;
    }

    private class ScanTask implements Runnable {
        private PatientShower mPatientShower = new PatientShower();
        private final File mRoot;

        public ScanTask(File root) {
            mRoot = root;
        }

        /**
         * The walk is depth-first. A regular file is added and the list redrawn at once, so
         * results show up while scanning goes on. A directory recurses into the children the
         * filter passes, and the starting root itself is never filtered. When listFiles returns
         * null, that branch simply ends.
         */
        private void scanDFS(File root, TreeSet<File> resultSet, CanWriteFileFilter filter) {
            mPatientShower.showIfNeeded();

            if (root.isFile()) {
                addToResult(root, resultSet);
                reDrawListViewUI();
                return;
            }

            File[] arr = root.listFiles(filter);
            if (arr == null) {
                return;
            }
            for (File each : arr) {
                scanDFS(each, resultSet, filter);
            }
        }

        @Override
        public void run() {
            Log.e(TAG, "total mRoot " + mRoot.getAbsoluteFile());
            scanDFS(mRoot, mScanResultTreeSet, new CanWriteFileFilter());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "Scan done!", Toast.LENGTH_LONG).show();
                    mProgressBar.setProgress(100);
                    mProgressBar.setVisibility(View.GONE);
                }
            });

            Log.e(TAG, "total reuslt " + mScanResultTreeSet);
        }

        /**
         * Counts every node visited, files and directories alike. It shows that count in a toast
         * at most once per 8000 ms of uptime, timed from when the task was created.
         */
        class PatientShower {
            private static final int INTERVAL_PATIENT = 8000;
            private long mLastShown;
            private int mCounter;

            PatientShower() {
                this.mCounter = 0;
                mLastShown = SystemClock.uptimeMillis();
            }

            void showIfNeeded() {
                mCounter++;
                long currentMillis = SystemClock.uptimeMillis();
                // The test is strictly greater: with mLastShown at 1000, a call at 9000 shows
                // nothing, while one at 9001 shows a toast.
                if (currentMillis - mLastShown > INTERVAL_PATIENT) {
                    show();
                    mLastShown = currentMillis;
                }
            }

            private void show() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String toast = String.format("Scanning %s+ files, just one sec :)", mCounter);
                        Toast.makeText(MainActivity.this, toast, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private class DeleteButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            List<String> selections = ListViewHelper.getSelectionItems(mListView);
            Log.d(TAG, "gonna delete " + selections);
            // The byte total is taken from file lengths read before each delete; for example,
            // 3,145,728 bytes become 3.0 MB.
            float fileSizeMB = FileUtil.deleteAllFileFromDisk(selections, true)/ 1024f / 1024;

            Toast.makeText(MainActivity.this, String.format("%.1f MB storage freed !", fileSizeMB), Toast.LENGTH_LONG).show();
            removeFromListViewUi(selections);
        }

        private void removeFromListViewUi(List<String> selections) {
            // Locks the activity, like addToResult, so a delete never changes the set mid-scan.
            synchronized (MainActivity.this) {
                for (String stringWithSize : selections) {
                    Iterator<File> iterator = mScanResultTreeSet.iterator();
                    while (iterator.hasNext()) {
                        File next = iterator.next();

                        // A selection such as "3.0MB /sdcard/x" matches a set entry whose absolute
                        // path ends it, and only the first match is removed.
                        if (stringWithSize.endsWith(next.getAbsolutePath())) {
                            iterator.remove();
                            Log.d(TAG, "remove from result list " + stringWithSize);
                            break;
                        }
                    }
                }
            }
            // This redraw runs outside the lock; getTop10FromResult takes the lock again itself.
            reDrawListViewUI();
        }
    }
}
