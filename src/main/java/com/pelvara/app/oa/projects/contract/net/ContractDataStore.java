/*
 * Process-wide in-memory cache of ContractModel objects. getInstance lazily creates the single
 * instance with double-checked locking on a volatile field. setContracts replaces the cached list,
 * findContractById searches it linearly, and release empties it and drops the instance so the next
 * getInstance builds a fresh one.
 */
package com.pelvara.app.oa.projects.contract.net;

import android.text.TextUtils;

import com.pelvara.app.oa.projects.contract.model.ContractModel;

import java.util.ArrayList;
import java.util.List;

public class ContractDataStore {

    public static volatile ContractDataStore instance;
    public List<ContractModel> contracts;

    private ContractDataStore() {
        contracts = new ArrayList<>();
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static ContractDataStore getInstance() {
        if (instance == null) {
            synchronized (ContractDataStore.class) {
                if (instance == null)
                    instance = new ContractDataStore();
            }
        }
        return instance;
    }

    /**
     * After release, a caller still holding the old instance sees contracts as null;
     * findContractById copes by returning null, and setContracts rebuilds the list.
     */
    public void release() {
        if (contracts != null) {
            contracts.clear();
            contracts = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
    
    /**
     * Returns the first contract whose id equals the argument, or null when the id is empty or the
     * list is null or empty.
     */
    public ContractModel findContractById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (contracts == null || contracts.size() == 0) {
            return null;
        }
        for (ContractModel contract : contracts) {
            if (TextUtils.equals(contract.id, id)) {
                return contract;
            }
        }
        return null;
    }

    /**
     * Copies the elements into the store's own list, so later changes to the caller's list do not
     * reach the store; passing null leaves the store empty.
     */
    public void setContracts(List<ContractModel> contractModels) {
        if (contracts == null) {
            contracts = new ArrayList<>();
        }
        contracts.clear();
        if (contractModels != null) {
            contracts.addAll(contractModels);
        }
    }
}
