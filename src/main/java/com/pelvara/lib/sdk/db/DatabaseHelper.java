package com.pelvara.lib.sdk.db;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A database helper whose DAOs share one lock, so each DAO operation runs alone on its database.
 */
public interface DatabaseHelper {
    ReentrantLock getLock();
}
