package com.lannevo.useless;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.List;

class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    public static File getRootFile() {
        if (MainActivity.IS_PRODUCTION) {
            return new File("/sdcard/");
        }
        return Environment.getExternalStorageDirectory();
    }


    /**
     * @param fileNameList list entries of the form "size path"
     * @param deleteBool whether the files are really deleted
     * @return total deleted file size
     */
    public static long deleteAllFileFromDisk(List<String> fileNameList, boolean deleteBool) {
        long totalDeleteSize = 0;
        // When false, nothing is touched and the result is 0.
        if (deleteBool) {
            // Each entry's length is read before its delete, because a deleted file reports length
            // 0.
            for (String stringWithSize : fileNameList) {
                // skip the size token; the path itself may contain spaces
                String filePath = stringWithSize.substring(stringWithSize.indexOf(' ') + 1);

                Log.e(TAG, "deleting " + filePath);
                File file = new File(filePath);
                totalDeleteSize += file.length();

                file.delete();
            }
        }

        Log.d(TAG, "real delete ? " + deleteBool + "\ngonna delete " + fileNameList + "total size MB " + (totalDeleteSize / 1024 / 1024));
        return totalDeleteSize;
    }

    public static float getFileSizeMb(String filePath) {
        // A missing file has length 0, so this gives 0.0; 1572864 bytes gives 1.5.
        return new File(filePath).length() / 1024f / 1024;
    }
}
