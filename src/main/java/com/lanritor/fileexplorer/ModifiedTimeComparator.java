package com.lanritor.fileexplorer;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modified time, newest first.
 */
final class ModifiedTimeComparator implements Comparator<File> {
    @Override
    public int compare(File file, File file1) {
        long time1 = file1.lastModified();
        long time0 = file.lastModified();
        // The arguments are swapped so newer files sort first, e.g. times 200 and 100 give -1.
        return time1 < time0 ? -1 : time1 == time0 ? 0 : 1;
    }
}
