/*
 * Vote record carrying an id, a title and a web url built from the id. Static helpers convert it
 * to and from AssociateData, storing the model as JSON in meta on the way out. Equality and
 * hashing use only the id.
 */
package com.pelvara.app.oa.associate.model;

import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteModel implements Serializable {

    private static final long serialVersionUID = 1824080744379179986L;
    private String id;
    private String title;
    private String url;
    private String href;

    public VoteModel(String id, String title) {
        this.id = id;
        this.title = title;
        // An empty or null id gives an empty url instead of a link ending in "/detailTransit/".
        if (TextUtils.isEmpty(id)) {
            url = "";
        } else {
            // For id "42", the url is the account's SSL base followed by
            // "app/Questionnaire/index.html#/detailTransit/42?from=outside". The url is set only
            // here, so setId later does not change it.
            url = Account.getInstance().getSslHttpUrl() + "app/Questionnaire/index.html"
                    + "#/detailTransit/" + id + "?from=outside";
        }
    }

    public static VoteModel convertAssociate(AssociateData data) {
        return new VoteModel(data.id, data.title);
    }

    public static AssociateData convertAssociate(VoteModel data) {
        AssociateData ass = new AssociateData();
        // A null id becomes the four-character string "null" here, not null.
        ass.id = String.valueOf(data.id);
        ass.title = data.title;
        // The whole model is serialized into meta. VoteAssociateType.onClick reads a "url" key
        // from this meta.
        ass.meta = Convert.toJson(data);
        return ass;
    }

    /**
     * This needs a different name from convertAssociate(List<VoteModel>): both take a List, and
     * after erasure their signatures would clash.
     */
    public static List<VoteModel> convertAssociate2(List<AssociateData> datas) {
        List<VoteModel> result = new ArrayList<>();
        for (AssociateData data : datas) {
            result.add(convertAssociate(data));
        }
        return result;
    }

    public static List<AssociateData> convertAssociate(List<VoteModel> datas) {
        List<AssociateData> result = new ArrayList<>();
        for (VoteModel data : datas) {
            result.add(convertAssociate(data));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (obj instanceof VoteModel == false) {
            return false;
        } else {
            VoteModel model = (VoteModel) obj;
            // TextUtils.equals treats two null ids as equal, so two models with null ids are
            // equal.
            return TextUtils.equals(this.id, model.id);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the id, with 0 for null, which keeps it consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        // Gives callers an empty string instead of null. The field itself can still be null.
        if (title == null) {
            return "";
        }
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
