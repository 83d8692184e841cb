/*
 * Validation checks run on form data. One checks an asset requisition's quantity against stock;
 * the other checks that two expanded vacation entries compute the same total. Each returns true
 * when the data passes, and the stock check also shows a toast when it fails.
 */
package com.pelvara.app.oa.approval.util;

import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.lib.sdk.utils.App;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeathLoginUtil {

    /**
     * 进销存检查库存
     */
    public static boolean checkStockQuantity(Map<String,Object> formObject) {

        // Reads the received count and stock as strings, plus needReturn from the first batch row.
        // Missing keys, non-numeric text or an empty batch list throw instead of returning. For
        // example, receiveNum "5" with stock "3" returns false and shows a toast.
        boolean isVerificationOK = true;
        String receiveNum = (String) formObject.get("wbgAsset_receiveNum");
        String stock = (String) formObject.get("wbgAsset_stock");
        List<Map<String, Object>> newRecordList =  (List<Map<String, Object>>) formObject.get("wbgAsset_batch");
        boolean isoutNeed = (boolean) newRecordList.get(0).get("needReturn");
        if (isoutNeed){
            // When the item must be returned, only a quantity of exactly 1 passes, and stock is
            // not compared at all.
            if (Integer.parseInt(receiveNum) != 1){
                App.showToast("出库物品选择了编码领用数量只能是1");
                isVerificationOK = false;
                return isVerificationOK;
            }else
                return isVerificationOK;
        }
        if (Integer.parseInt(receiveNum) > Integer.parseInt(stock)){
            App.showToast("领用数量超过了库存数量");
            isVerificationOK = false;
            return isVerificationOK;
        }else
            return isVerificationOK;
    }

    /**
     *
     * 人资检查 休假计算天数总计是否相同
     */
    public static boolean checkMainSumTermsEqual(Map<String, List<ChildFormExpandableElement>> map){

        // Only key "01" with exactly two elements is compared, and the first mismatch returns
        // false. Values are compared as text after String.valueOf, so 1.0 and 1 differ. Other
        // keys, other sizes and an empty map all give true.
        boolean ret = true;
        Iterator<Map.Entry<String, List<ChildFormExpandableElement>>> it = map.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String, List<ChildFormExpandableElement>> entry = it.next();

            String key = entry.getKey();
            switch (key){
                case "01":
                    List<ChildFormExpandableElement> terms = entry.getValue();
                    if (terms.size() == 2){
                        String mainSumTerm1 = String.valueOf(terms.get(0).getCalculateResult("mainSumTerm"));
                        String mainSumTerm2 = String.valueOf(terms.get(1).getCalculateResult("mainSumTerm"));
                        ret = mainSumTerm1.compareTo(mainSumTerm2) != 0 ? false : true;
                        if (!ret)
                            return  ret;
                    }
                    break;
            }
        }

        return ret;
    }
}
