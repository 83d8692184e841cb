package com.pelvara.oa.fragment.CRMFragment;

import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.model.CrmModel.ContractModel;

import java.util.List;

/**
 * Gson type of the contract lists ContractListFragment caches per type.
 */
class ContractListTypeToken extends TypeToken<List<ContractModel>> {

    ContractListTypeToken(ContractListFragment fragment) {
    }
}
