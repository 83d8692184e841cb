package com.lanritor.fileexplorer;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modified time, newest first.
 */
final class ModifiedTimeComparator implements Comparator<File> {
    @Override
    public int compare(File first, File second) {
        long secondTime = second.lastModified();
        long firstTime = first.lastModified();
        // Comparing second with first puts later times first. Times 200 and 100 give -1.
        return secondTime < firstTime ? -1 : secondTime == firstTime ? 0 : 1;
    }
}
