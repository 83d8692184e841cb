/*
 * Wraps the CRM follow-up (comment) HTTP endpoints as static calls. Each one builds a JSON body or
 * query map, sends it through PelvaraRestClient, and reports back through a CrmApiCallback with
 * onResult or onError. The add*Comment methods share buildCommentJson for the body, and all but
 * the customer-contact variant share postCommentToUrl for sending and reading the new id.
 * getCommentDetail turns the view response into a CrmCommentModel field by field, decodes nested
 * lists with Gson TypeTokens, and then recomputes the like flag with isLikedByCurrentUser against
 * the signed-in account. No state is kept between calls, so they can be made in any order.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.Associations;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.FollowUpPermission;
import com.pelvara.app.oa.crm.model.LikeModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟进部分接口
 */

public class FollowupApiController {

    /**
     * The url is a format pattern whose one %s receives id, so "contract/%s/comment" with id 42
     * posts to "contract/42/comment". On success the new record id is read from the "data" field
     * and defaults to 0 when that field is absent; otherwise the message goes to onError. callback
     * must be non-null because it is used without a check.
     */
    private static void postCommentToUrl(Context context, String url, CrmCommentModel comment, long id, final CrmApiCallback callback) {
        JSONObject jsonObject = buildCommentJson(comment);
        PelvaraRestClient.postResult(context, String.format(url, id), null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                if (TextUtils.isEmpty(errMsg)) {
                    long updateId = response.optLong("data", 0L);
                    callback.onResult(updateId);
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * Posts a follow-up on the contact with the given id; the other single-object add*Comment
     * wrappers differ only in their path pattern.
     */
    public static void addContactComment(Context context, CrmCommentModel comment, long id, final CrmApiCallback callback) {
        postCommentToUrl(context, "crm/contact/%s/comment", comment, id, callback);
    }

    public static void addContractComment(Context context, CrmCommentModel comment, long id, final CrmApiCallback callback) {
        postCommentToUrl(context, "contract/%s/comment", comment, id, callback);
    }

    public static void addCustomerComment(Context context, CrmCommentModel comment, long id, final CrmApiCallback callback) {
        postCommentToUrl(context, "customer/%s/comment", comment, id, callback);

    }

    /**
     * Sends the same body as postCommentToUrl plus a contactIds array, so one follow-up on
     * customer id is linked to several contacts. contacts must be non-null because it is iterated
     * directly; an empty list yields "contactIds": []. Result handling matches postCommentToUrl,
     * including the 0 default for a missing "data" id.
     */
    public static void addCustomerContactComment(Context context, final CrmCommentModel comment, long id, final List<ContactModel> contacts, final CrmApiCallback callback) {
        JSONObject jsonObject = buildCommentJson(comment);
        JSONArray arrayContact = new JSONArray();
        for (ContactModel contact :
                contacts) {
            arrayContact.put(contact.getId());
        }
        JsonHelp.put(jsonObject, "contactIds", arrayContact);
        PelvaraRestClient.postResult(context, String.format("crm/comment/create/customer/%s/contact", id), null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                if (TextUtils.isEmpty(errMsg)) {
                    long updateId = response.optLong("data", 0L);
                    callback.onResult(updateId);
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    public static void addOpportunityComment(Context context, CrmCommentModel comment, long id, final CrmApiCallback callback) {
        postCommentToUrl(context, "opportunity/%s/comment", comment, id, callback);
    }

    /**
     * Posts a generic comment to "comments" built from the Comment fields. Success carries no
     * value, so onResult is called with no arguments.
     */
    public static void createComment(Context context, Comment comment, @NonNull final CrmApiCallback callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("objectId", comment.objectId);
            obj.put("objectType", comment.objectType);
            obj.put("content", comment.content);

            // A reply target is sent only when it is set and is not "0"; null, empty and "0" all
            // leave replyToId out of the body. commentToId follows the same rule below.
            if (comment.replyToIdInfo != null && !TextUtils.isEmpty(comment.replyToIdInfo.id) && !TextUtils.equals(comment.replyToIdInfo.id, "0")) {
                obj.put("replyToId", comment.replyToIdInfo.id);
            }
            if (!TextUtils.isEmpty(comment.commentToId) && !TextUtils.equals(comment.commentToId, "0")) {
                obj.put("commentToId", comment.commentToId);
            }

            // Existing attachments go out as a plain array of their id strings, and the key is
            // left out entirely when the list is null or empty.
            if(comment.attachments != null && comment.attachments.size() > 0) {
                JSONArray array = new JSONArray();
                for(String id : comment.attachments) {
                    array.put(id);
                }
                obj.put("attachments", array);
            }

            if (comment.newAttachments != null && comment.newAttachments.size() > 0) {
                // New file models are serialized with Convert.toJson and parsed back into a
                // JSONArray, so they nest as an array rather than as a quoted string.
                obj.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(comment.newAttachments)));
            }
        } catch (JSONException e) {
            // A put failure is only logged; the request still goes out with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "comments", null, obj.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                if (TextUtils.isEmpty(errMsg)) {
                    callback.onResult();
                } else {
                    callback.onError(errMsg);
                }
            }
        });

    }

    /**
     * Builds the shared body for the add*Comment calls. content is always set; attachment only
     * when non-null; newAttachments only when the list is non-null, so an empty list still yields
     * an empty array. A JSONException is logged and the partly filled object is returned.
     */
    private static JSONObject buildCommentJson(CrmCommentModel comment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", comment.getContent());
            if (comment.getAttachment() != null) {
                jsonObject.put("attachment", comment.getAttachment());
            }
            List<CommonFileModel> fileModels = comment.getNewAttachments();
            if (fileModels != null) {
                jsonObject.put("newAttachments", JSONUtils.toJSONArray(Convert.toJson(fileModels)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fetches the comment list with its log entries, passing objectId as a query parameter.
     * objectType is the same 407 value that likeComment sends, and the parsed list in result.data
     * goes straight to onResult.
     */
    public static void listCommentsWithLog(Context context, long objectId, @NonNull final CrmApiCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("objectId", String.valueOf(objectId));
        map.put("objectType", String.valueOf(407));
        PelvaraRestClient.getWithAbsCallback(context, "comments/list/withLog", map, new WbgResponseCallback<WbgResponse<List<Comment>>>() {
            @Override
            public void onError(String errorCode, String msg) {
                // The base class's onError still runs first; only the message is then forwarded to
                // the caller.
                super.onError(errorCode, msg);
                callback.onError(msg);
            }

            @Override
            public void onSuccess(WbgResponse<List<Comment>> result) {
                callback.onResult(result.data);
            }
        });
    }

    /**
     * Unlike the other methods here, callback may be null; both paths check it before use.
     */
    public static void getCommentDetail(Context t, long commentId, final CrmApiCallback callback) {
        PelvaraRestClient.getResult(t, String.format("crm/comment/%s/view", commentId), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                // Only a non-null errMsg counts as failure. getResult passes null on success, so
                // a failure with an empty message still goes to onError.
                if (errMsg != null) {
                    //失败
                    if (callback != null) {
                        callback.onError(errMsg);
                    }
                } else {
                    //成功
                    CrmCommentModel commentModel = new CrmCommentModel();
                    try {
                        // optLong, optInt and optString fall back to 0 or an empty string, so
                        // missing fields produce zeros rather than an exception.
                        commentModel.setId(response.optLong("id"));
                        commentModel.setCustomerId(response.optLong("customerId"));
                        commentModel.setCreatedById(response.optLong("createdById"));
                        commentModel.setContent(response.optString("content"));
                        commentModel.setCreatedAt(response.optLong("createdAt"));
                        commentModel.setSubType(response.optInt("subType"));
                        commentModel.setOwnerId(response.optLong("ownerId"));
                        commentModel.setSenderName(response.optString("senderName"));
                        commentModel.setAvatarUrl(response.optString("avatarUrl"));
                        commentModel.setAttachment(response.optString("attachment"));
                        commentModel.setSubId(response.optLong("subId"));
                        commentModel.setReplyCount(response.optInt("replyCount"));
                        commentModel.setLikeCount(response.optInt("likeCount"));
                        commentModel.setIsLike(response.optInt("isLike"));
                        // The creator info object is round-tripped through its JSON text into a
                        // UserMeta; when it is absent, the model's creator info is left unset.
                        JSONObject jsonCreateByIdInfo = response.optJSONObject("createdByIdInfo");
                        if (jsonCreateByIdInfo != null) {
                            String info = jsonCreateByIdInfo.toString();
                            UserMeta user = Convert.fromJson(info, UserMeta.class);
                            commentModel.setCreatedByIdInfo(user);
                        }

                        commentModel.setCustomerName(response.optString("customerName"));
                        commentModel.setOpportunityName(response.optString("opportunityName"));
                        JSONArray newAttachments = response.optJSONArray("newAttachments");
                        List<CommonFileModel> fileModels;
                        if (newAttachments != null) {
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds a List<CommonFileModel> rather than a list of maps. The
                            // association lists below use the same pattern.
                            Type listType = new TypeToken<List<CommonFileModel>>() {
                            }.getType();
                            fileModels = Convert.fromJson(newAttachments.toString(), listType);
                            commentModel.setNewAttachments(fileModels);
                        }

                        // Each association kind is decoded independently, so a response with only
                        // "customer" fills just associations.customer and leaves the others at
                        // their defaults.
                        JSONObject jsonAssociations = response.optJSONObject("associations");
                        if (jsonAssociations != null) {
                            Associations associations = new Associations();
                            JSONArray opportunityArr = jsonAssociations.optJSONArray("opportunity");
                            JSONArray contractArr = jsonAssociations.optJSONArray("contract");
                            JSONArray customerArr = jsonAssociations.optJSONArray("customer");
                            JSONArray contactsArr = jsonAssociations.optJSONArray("contact");
                            if (opportunityArr != null) {
                                Type opportunityListType = new TypeToken<List<OpportunityModel>>() {
                                }.getType();
                                associations.opportunity = Convert.fromJson(opportunityArr.toString(), opportunityListType);
                            }
                            if (contractArr != null) {
                                Type contractListType = new TypeToken<List<ContractModel>>() {
                                }.getType();
                                associations.contract = Convert.fromJson(contractArr.toString(), contractListType);
                            }
                            if (customerArr != null) {
                                Type customerListType = new TypeToken<List<CustomerModel>>() {
                                }.getType();
                                associations.customer = Convert.fromJson(customerArr.toString(), customerListType);
                            }
                            if (contactsArr != null) {
                                Type type = new TypeToken<List<ContactModel>>() {
                                }.getType();
                                associations.contacts = Convert.fromJson(contactsArr.toString(), type);
                            }
                            commentModel.setAssociations(associations);
                        }
                        List<LikeModel> likeList = new ArrayList<>();
                        // getJSONArray throws when likeList exists but is not an array. That
                        // JSONException is caught below, and the model is still delivered with
                        // only the fields set before this point.
                        if (response.has("likeList")) {
                            JSONArray jsonArray = response.getJSONArray("likeList");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                LikeModel likeModel = Convert.fromJson(jsonArray.get(i).toString(), LikeModel.class);
                                likeList.add(likeModel);
                            }
                        }
                        commentModel.setLikeList(likeList);
                        // The server's isLike value read above is overwritten here. The flag
                        // becomes 1 when any like in likeList was created by the signed-in user,
                        // and 0 otherwise, including when likeList was missing and the list is
                        // empty.
                        boolean isLiked = isLikedByCurrentUser(commentModel);
                        if (isLiked) {
                            commentModel.setIsLike(1);
                        } else {
                            commentModel.setIsLike(0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onResult(commentModel);
                    }
                }
            }
        });
    }


    /**
     * Asks "crm/auth/comment/relation" for the follow-up permissions. The request is tagged with
     * the context and cast to GetRequest to execute it, and result.data goes to onResult.
     */
    public static void getFollowUpPermission(Context t, final CrmApiCallback callback) {
        BaseRequest request = PelvaraRestClient.get("crm/auth/comment/relation");
        request.tag(t);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<FollowUpPermission>>() {
            @Override
            public void onError(String errorCode, String errMsg) {
                callback.onError(errMsg);
            }

            @Override
            public void onSuccess(WbgResponse<FollowUpPermission> result) {
                callback.onResult(result.data);
            }
        });
    }

    /**
     * Scans the likes in order and returns true at the first one whose createdById equals the
     * account's user id string; a null list returns false.
     */
    private static boolean isLikedByCurrentUser(CrmCommentModel model) {
        if (model.getLikeList() == null) return false;
        String userId = Account.getInstance().getUserId();
        for (LikeModel item : model.getLikeList()) {
            if (item.createdById.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Likes the object by posting objectId and objectType as strings to "likes". A failure while
     * building the body is only logged, and the request still goes out.
     */
    public static void likeComment(Context context, long objectId, @NonNull final CrmApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", String.valueOf(objectId));
            jsonObject.put("objectType", String.valueOf(407));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(context, "likes", null, String.valueOf(jsonObject), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray errorArray, String title) {
                if (TextUtils.isEmpty(errMsg)) {
                    callback.onResult();
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }


}
