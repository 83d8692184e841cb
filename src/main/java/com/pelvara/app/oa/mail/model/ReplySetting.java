/*
 * Keeps the preset reply signatures as JSON in the per-user SecurePref under
 * ".mail.signature.key", converting with Convert in both directions. getDefaultSignature picks the
 * stored item whose id equals signature.defaultId.
 */
package com.pelvara.app.oa.mail.model;

import android.text.TextUtils;

import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;

/**
 * 邮箱预设回复设置
 */
public class ReplySetting {
    Signature signature;
    /**
     * Returns null when nothing has been stored, without trying to parse.
     */
    public static ReplySetting getFromPreference(){
        String content =  SecurePref.getInstance().getUserString(".mail.signature.key");
        if(TextUtils.isEmpty(content)){
            return null;
        }
        return Convert.fromJson(content, ReplySetting.class);
    }
    /**
     * Has three outcomes: null when no setting is stored, "" when a setting exists but no item
     * matches the default id, and otherwise that item's content.
     */
    public static String getSignature(){
        ReplySetting setting = ReplySetting.getFromPreference();
        String signaturePost= null;
        if(setting!=null){
            SignatureItem signatureItem  =setting.getDefaultSignature();
            if(signatureItem==null){
                return "";
            }else{
               return signatureItem.content;
            }
        }
      return signaturePost;
    }

    public SignatureItem getDefaultSignature(){
        // Returns null when the signature, its list or its default id is missing; otherwise the
        // first item with a matching id wins.
        if(signature==null || signature.signatureData==null || TextUtils.isEmpty(signature.defaultId)){
            return null;
        }
        String id =signature.defaultId;
        for (SignatureItem item: signature.signatureData) {
            if(id.equals(item.id)){
                return  item;
            }
        }
        return null;
    }

    public void saveToPreference(){
        // The whole setting is serialized and replaces the stored value under the same key.
        String content = Convert.toJson(this);
        SecurePref.getInstance().putUserString(".mail.signature.key", content);
    }
}
