/*
 * Creates a fragment for a given class, casting the varargs to each factory's parameters. A wrong
 * argument type, or a wrong count for FileListFragment, becomes an IllegalArgumentException. An
 * unknown class, or FileExplorerFragment with other than two arguments, yields a plain Fragment.
 */
package com.lanritor.fileexplorer;

import android.support.v4.app.Fragment;

class FragmentFactory {

    static Fragment create(Class fragmentClass, Object... args) {
        if (fragmentClass == FileCategoryFragment.class) {
            return FileCategoryFragment.newInstance();
        } else if (fragmentClass == FileExplorerFragment.class) {
            // Arguments must be the path String, then the FileSelectionInfo.
            if (args.length == 2) {
                try {
                    return FileExplorerFragment.newInstance((String) args[0], (FileSelectionInfo)args[1]);
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException("to instantiate a FileExplorerFragment, 'args' " +
                        "must be ordered by path, and fileSelectionInfo. checkout your arguments order " +
                        "or type");
                }
            }
        } else if (fragmentClass == FileListFragment.class) {
            if (args.length != 2) {
                throw new IllegalArgumentException("FileListFragment accepts only 2 arguments");
            }
            try {
                // Arguments must be the FileCategory, then the FileSelectionInfo; only the
                // category's type code is passed on.
                FileCategory category = (FileCategory)args[0];
                return FileListFragment.newInstance((FileSelectionInfo)args[1], category.type);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("to instantiate a FileListFragment, 'args' " +
                    "must be ordered by category, and fileSelectionInfo. checkout your arguments " +
                    "order or type");
            }
        }
        return new Fragment();
    }
}
