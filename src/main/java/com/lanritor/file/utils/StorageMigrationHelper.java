/*
 * Copies a directory named WBG from the root of shared external storage into the app's own
 * external files directory. startMigration is the entry point. It checks two flags in a private
 * preferences file and, on Android 11 and later, all-files access. It then records the attempt and
 * runs migrateOldData on a new thread. migrateOldData sizes the source with getDirectorySize for a
 * log line and hands the copy to copyDirectory, which recurses and calls copyFile for each regular
 * file. The completion flag is written only after the copy reports true.
 */
package com.lanritor.file.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用于从旧版外部存储迁移到 Scoped Storage
 */
public class StorageMigrationHelper {
    
    /**
     * 递归获取目录大小
     */
    private static long getDirectorySize(File dir) {
        // Sums file lengths depth-first. A directory whose listing returns null adds 0, so an
        // empty or unreadable root yields 0.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A subdirectory contributes the bytes of its whole subtree, and directory
                    // entries themselves add nothing. Example: a root holding a.txt of 100 bytes
                    // and sub/b.txt of 50 bytes gives 150.
                    size += getDirectorySize(file);
                } else {
                    size += file.length();
                }
            }
        }
        return size;
    }
    
    /**
     * 递归复制目录
     */
    private static boolean copyDirectory(File source, File target) {
        // Creates the target and any missing parents without checking the result. A failed
        // creation only shows up later, when copyFile cannot open its output stream.
        if (!target.exists()) {
            target.mkdirs();
        }
        
        // Each child is recreated under target with the same name, which keeps the tree shape. A
        // null listing copies nothing and still returns true.
        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                File targetFile = new File(target, file.getName());
                try {
                    if (file.isDirectory()) {
                        // A false result from a nested copy stops the walk at once and propagates
                        // upward. Entries already copied stay in place.
                        if (!copyDirectory(file, targetFile)) {
                            return false;
                        }
                    } else {
                        if (!copyFile(file, targetFile)) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    PelvaraLog.error("StorageMigration", "Failed to copy: " + file, e);
                }
            }
        }
        return true;
    }
    
    /**
     * 复制单个文件
     */
    private static boolean copyFile(File source, File target) {
        // try-with-resources closes both streams even when a read or write throws.
        // FileOutputStream truncates and overwrites an existing target.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Copies in 8 KB chunks until read returns -1 at end of stream. A zero-length source
            // writes nothing and still returns true.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            return true;
        } catch (IOException e) {
            PelvaraLog.error("StorageMigration", "Failed to copy file: " + source, e);
            return false;
        }
    }
    
    /**
     * 启动迁移
     */
    public static void startMigration(Context context) {
        // This preferences file holds two flags. migrated_to_scoped_storage marks a completed
        // copy, and migration_attempted marks that a background run was started.
        SharedPreferences prefs = context.getSharedPreferences("storage_migration", Context.MODE_PRIVATE);
        
        // 检查是否已经迁移过
        if (prefs.getBoolean("migrated_to_scoped_storage", false)) {
            PelvaraLog.debug("StorageMigration", "Already migrated");
            return;
        }
        
        // 检查是否已尝试过迁移
        boolean migrationAttempted = prefs.getBoolean("migration_attempted", false);
        if (migrationAttempted) {
            // Once an attempt is recorded, every later call returns here even if that attempt
            // failed, so the copy is not run again.
            PelvaraLog.debug("StorageMigration", "Migration already attempted");
            return;
        }
        
        // 检查权限（Android 11+）
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, the method returns here without recording an attempt if
            // all-files access is missing, so a later call can proceed once access is granted.
            if (!android.os.Environment.isExternalStorageManager()) {
                PelvaraLog.warn("StorageMigration", "Need MANAGE_EXTERNAL_STORAGE permission for migration");
                
                // showPermissionDialog only writes a log line.
                showPermissionDialog(context);
                return;
            }
        }
        
        // 标记已尝试迁移
        prefs.edit().putBoolean("migration_attempted", true).apply();
        
        // 异步执行迁移
        new Thread(() -> {
            // This runs on a separate thread started after migration_attempted is set. A true
            // result also sets migrated_to_scoped_storage. A false result or an exception leaves
            // only the attempt flag set.
            try {
                boolean success = migrateOldData(context);
                if (success) {
                    prefs.edit().putBoolean("migrated_to_scoped_storage", true).apply();
                    PelvaraLog.info("StorageMigration", "Migration completed successfully");
                } else {
                    PelvaraLog.error("StorageMigration", "Migration failed");
                }
            } catch (Exception e) {
                PelvaraLog.error("StorageMigration", "Migration error", e);
            }
        }).start();
    }


    /**
     * 执行数据迁移
     */
    private static boolean migrateOldData(Context context) {
        try {
            // 1. 找到旧数据路径
            File oldDir = new File(
                    android.os.Environment.getExternalStorageDirectory(),
                    "WBG"
            );

            // A missing or non-directory source counts as success. startMigration then still marks
            // the migration complete, and nothing is copied.
            if (!oldDir.exists() || !oldDir.isDirectory()) {
                PelvaraLog.debug("StorageMigration", "No old data to migrate");
                return true;
            }

            // 2. 新路径
            File newDir = new File(context.getExternalFilesDir(null), "WBG");
            // The result of mkdirs is not checked here. copyDirectory repeats the exists/mkdirs
            // step for the same directory.
            if (!newDir.exists()) {
                newDir.mkdirs();
            }

            // 3. 复制数据
            long totalSize = getDirectorySize(oldDir);
            // Size is logged in whole megabytes by integer division. Example: 5,500,000 bytes /
            // 1024 / 1024 gives 5. The size is used only for this message.
            PelvaraLog.info("StorageMigration", "Starting migration of " + (totalSize / 1024 / 1024) + " MB");

            boolean moved = copyDirectory(oldDir, newDir);
            if (moved) {
                PelvaraLog.info("StorageMigration", "Migration successful from " + oldDir + " to " + newDir);
            }

            // Returns copyDirectory's result unchanged. This method does not remove the old
            // directory.
            return moved;

        } catch (Exception e) {
            // Any exception from path lookup, sizing or copying is logged and returned as false
            // instead of reaching the thread.
            PelvaraLog.error("StorageMigration", "Migration failed", e);
            return false;
        }
    }
    
    /**
     * 记录需要显示迁移权限对话框
     */
    private static void showPermissionDialog(Context context) {
        // Only logs that all-files access is needed. The context argument is not used.
        PelvaraLog.info("StorageMigration", "Should show migration permission dialog");
    }

}
