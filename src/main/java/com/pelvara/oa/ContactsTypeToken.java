package com.pelvara.oa;

import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * Gson type of the chosen people kept by CrmRecordStatisticsPieActivity ("commentDepContacts").
 */
class ContactsTypeToken extends TypeToken<List<ContactsModel>> {
    ContactsTypeToken(CrmRecordStatisticsPieActivity activity) {
    }
}
