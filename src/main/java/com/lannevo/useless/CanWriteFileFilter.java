package com.lannevo.useless;

import java.io.File;
import java.io.FileFilter;

/**
 * see: whether file is deletable
 */
class CanWriteFileFilter implements FileFilter {
    /**
     * Accepts only visible entries the process can write; readability is not required.
     */
    @Override
    public boolean accept(File f) {
        return !f.isHidden() && f.canWrite();
    }
}
