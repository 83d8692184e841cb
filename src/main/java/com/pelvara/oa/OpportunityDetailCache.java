package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What OpportunityDetailActivity last loaded of each opportunity (the opportunity and its first
 * follow-up records), kept in memory while the app runs, so a reopened detail shows them before
 * the server answers.
 */
final class OpportunityDetailCache {
    private static final Map<Long, OpportunityModel> OPPORTUNITIES = new HashMap<Long, OpportunityModel>();
    private static final Map<Long, List<CrmCommentModel>> COMMENTS = new HashMap<Long, List<CrmCommentModel>>();

    private OpportunityDetailCache() {
    }

    static synchronized void putOpportunity(OpportunityModel model) {
        OPPORTUNITIES.put(model.getId(), model);
    }

    static synchronized OpportunityModel getOpportunity(long id) {
        return OPPORTUNITIES.get(id);
    }

    static synchronized void putComments(long opportunityId, List<CrmCommentModel> comments) {
        COMMENTS.put(opportunityId, new ArrayList<CrmCommentModel>(comments));
    }

    static synchronized List<CrmCommentModel> getComments(long opportunityId) {
        List<CrmCommentModel> list = COMMENTS.get(opportunityId);
        return list == null ? null : new ArrayList<CrmCommentModel>(list);
    }
}
