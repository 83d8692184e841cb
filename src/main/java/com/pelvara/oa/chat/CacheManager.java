package com.pelvara.oa.chat;

import com.pelvara.oa.dao.ContactDao;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.manager.CustomerStatusManager;

/**
 * Drops the in-memory and stored caches of the signed-in company (CRM customers, dictionaries,
 * contacts and the config values), on sign-out or company switch. The chat store is per user and
 * stays.
 */
public class CacheManager {

    private CacheManager() {
    }

    public static void clear() {
        CustomerManager.getInstance().clear();
        CustomerStatusManager.getInstance().clear();
        CustomerContactRepository.getInstance().clear();
        ContactDao.clear();
        ConfigStore.getInstance().clear();
    }
}
