package com.lannevo.useless;

import java.io.File;
import java.util.Comparator;

/**
 * see: which file frees more storage
 */
class FileSizeComparator implements Comparator<File> {
    /**
     * Orders by length alone, largest first; files of one length rank equal.
     */
    @Override
    public int compare(File f1, File f2) {
        return Long.compare(f2.length(), f1.length());
    }
}
