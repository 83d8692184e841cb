/*
 * Prepares an approval's change history for display, then opens the history screen.
 * openApprovalHistory maps the first category's child options by id. For each review,
 * applyChangeOperations drops operations whose option is unknown or not viewable, and fills in
 * each remaining operation's display name and formatted content. formatChangeContent decodes the
 * JSON change data according to the option type, and parseAttachments turns attachment and image
 * data into file lists. The reviews inside the model are changed in place, so
 * ApprovalHistoryActivity receives the already processed model.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ChangeOperation;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.core.util.Numben2CN;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此类用来处理审批变更记录需要的业务逻辑整理
 */
public class ChangeHistoryPreprocessUtil {
    /**
     * A shared Gson built by Convert.createGson; every parse in this class goes through it.
     */
    private static Gson gson = Convert.createGson(new GsonBuilder());

    /**
     * 将变更数据解析成附件模型列表
     */
    private static List<CommonFileModel> parseAttachments(String attachmentJson){
        // The result starts as an empty list, so empty input or the JSON literal "" (two quote
        // characters) returns an empty list rather than null.
        List<CommonFileModel> files = new ArrayList<>();
        if (!TextUtils.isEmpty(attachmentJson) && !"\"\"".equals(attachmentJson)) {
            files = gson.fromJson(attachmentJson, new TypeToken<List<CommonFileModel>>() {
            }.getType());
        }
        return files;
    }

    /**
     * 将变更内容按照审批 option 的 type 进行格式化
     */
    private static String formatChangeContent(String changeData, ApprovalOptionsModel currentOption) {


        String optionContent = "";

        // Null, empty, or a JSON empty string ("") skips formatting, and the method returns "".
        if (changeData != null && !changeData.equals("") && !changeData.equals("\"\"")) {

            // Most scalar types arrive as JSON string values and are first decoded to a plain
            // String before formatting.
            switch (currentOption.getType()) {
                case "date":
                    String dayMillis = gson.fromJson(changeData, String.class);
                    optionContent = DateUtils.formatDate(dayMillis);
                    break;
                case "datetime":
                    String timeMillis = gson.fromJson(changeData, String.class);
                    optionContent = DateUtils.formatDateTime(timeMillis);
                    break;
                case "time":
                    String minutesDuration = gson.fromJson(changeData, String.class);
                    optionContent = DateUtils.formatTime(minutesDuration);
                    break;
                case "select":
                case "list":
                case "radio":
                    // The change data holds the chosen option's index as a string; e.g. "2" picks
                    // the third property item's value. The index must therefore lie within
                    // propertiesItems().
                    int which = Integer.parseInt(gson.fromJson(changeData, String.class));
                    List<ElementPropertyItem> elementPropertyItemses = currentOption.propertiesItems();
                    optionContent = elementPropertyItemses.get(which).getValue();
                    break;
                case "checkbox":
                    List<SelectData> choices = gson.fromJson(changeData, new TypeToken<List<SelectData>>() {
                    }.getType());
                    List<ElementPropertyItem> elementPropertyItemse = currentOption.propertiesItems();
                    StringBuilder allChoices = new StringBuilder();
                    for (int i = 0; i < choices.size(); i++) {
                        SelectData choice = choices.get(i);
                        // A choice is used only if it is non-null and its index is below the
                        // property list size and points at a non-null item. Other choices are
                        // skipped without adding a separator.
                        if (choice != null && elementPropertyItemse != null && choice.getIndex() < elementPropertyItemse.size()
                                && elementPropertyItemse.get(choice.getIndex()) != null) {
                            // The separator "、" goes before every kept choice except the first.
                            if (allChoices.length() > 0) {
                                allChoices.append("、");
                            }
                            String item = elementPropertyItemse.get(choice.getIndex()).getValue();
                            if(item == null || TextUtils.isEmpty(item)) {

                            } else {
                                allChoices.append(item);
                            }
                            // Extra text entered with a choice is wrapped in u tags. E.g. items A
                            // and C, with x entered on C, give A, then A's add-input text, then
                            // "、", then C<u>x</u>, then C's add-input text.
                            if(TextUtils.isEmpty(choice.getContent())){

                            } else {
                                allChoices.append("<u>");
                                allChoices.append(choice.getContent());
                                allChoices.append("</u>");
                            }
                            allChoices.append(elementPropertyItemse.get(choice.getIndex()).getAddInputText());
                        }
                    }
                    optionContent = allChoices.toString();
                    break;
                case "number":
                case "text":
                case "string":
                case "textarea":
                case "url":
                    optionContent = gson.fromJson(changeData, String.class);
                    break;
                case "scopeList":
                case "contactSelect":
                    // Contact and scope selections are JSON arrays of id strings, converted to
                    // longs and rendered by Contact.buildIdsString; the org and department cases
                    // below do the same.
                    List<String> userIds = gson.fromJson(changeData, new TypeToken<List<String>>() {
                    }.getType());
                    optionContent = Contact.buildIdsString(Contact.toLongIds(userIds));
                    break;
                case "org":
                case "departmentSelect":
                    List<String> userorgIds = gson.fromJson(changeData, new TypeToken<List<String>>() {
                    }.getType());
                    optionContent = Contact.buildIdsString(Contact.toLongIds(userorgIds));
                    break;
                case "amount":
                    String money = gson.fromJson(changeData, String.class);
                    // The amount string is parsed exactly as a BigDecimal and written out as
                    // Chinese currency text by Numben2CN.
                    BigDecimal amount = new BigDecimal(money);
                    optionContent = Numben2CN.toChineseCurrency(amount);
                    break;
                case "cascade":
                case "administrativeCascade":
                    CascadeData cascadeData = gson.fromJson(changeData, CascadeData.class);
                    optionContent = cascadeData.getTextString();
                    break;
                case "expression":
                    FunctionResultModel resultModel = gson.fromJson(changeData, FunctionResultModel.class);
                    // Concatenation with "" turns any result type into text.
                    String result = resultModel.getResult() + "";
                    optionContent = optionContent + result;
                    break;
                case "period":
                    TimeGroupItemModel timeGroupItemModel = gson.fromJson(changeData, TimeGroupItemModel.class);
                    String accuracy = timeGroupItemModel.getAccuracy();
                    List<TimeValuePair> items = timeGroupItemModel.getItems();
                    StringBuilder startEndTime = new StringBuilder();
                    for (TimeValuePair item : items) {
                        String startTime = "";
                        String endTime = "";
                        // Accuracy "day" prints the date only; any other accuracy, including null,
                        // prints date and time for both ends. Two pairs produce "s1 - e1、 s2 -
                        // e2".
                        if ("day".equals(accuracy)) {
                            startTime = DateUtils.formatDate(String.valueOf(item.getStart()));
                            endTime = DateUtils.formatDate(String.valueOf(item.getEnd()));

                        } else {
                            startTime = DateUtils.formatDateTime(String.valueOf(item.getStart()));
                            endTime = DateUtils.formatDateTime(String.valueOf(item.getEnd()));
                        }
                        // optionContent serves as the separator: empty before the first pair
                        startEndTime.append(optionContent).append(startTime).append(" - ").append(endTime);
                        optionContent = "、 ";
                    }

                    // Replaces the separator value left in optionContent with the joined periods.
                    optionContent = startEndTime.toString();
                    break;
                // Types without a case, including attachment and img, get "" here; the caller
                // builds their file lists separately.
                default:
                    break;
            }
        }
        return optionContent;
    }

    /**
     * 处理审批变更记录的变更项名称以及变更内容
     */
    private static void applyChangeOperations(History history,
                                              Map<String, ApprovalOptionsModel> mContactOptionsModelMap) {

        // Removal goes through the iterator, so the history's own operation list shrinks in place.
        Iterator<ChangeOperation> iterator = history.getChangeOperations().iterator();
        while (iterator.hasNext()) {
            ChangeOperation operation = iterator.next();
            if (null == operation) continue;
            // A change option id missing from the map yields null, and that operation is removed
            // like one that is not viewable.
            ApprovalOptionsModel currentOption = mContactOptionsModelMap.get(operation.getChangeOptionId());
            //过滤查看权限列表
            if (currentOption == null || !currentOption.viewable) {
                iterator.remove();
                continue;
            }
            // The name prefers propertiesDisplayName and falls back to the option's name when that
            // is empty.
            operation.setChangeOptionName(!TextUtils.isEmpty(currentOption.propertiesDisplayName()) ? currentOption.propertiesDisplayName() : currentOption.name);
            // The change data is cast to String. Formatting runs for every type, so attachment and
            // img operations also get the "" content from the default case.
            String changeContent = formatChangeContent((String) operation.getChangeData(), currentOption);
            operation.setChangeOptionContent(changeContent);
            //如果是附件类型，则将json转换为文件列表显示
            if ("attachment".equals(currentOption.getType())) {
                // Both attachment and img data parse into CommonFileModel lists; an empty value
                // yields an empty list.
                List<CommonFileModel> files = parseAttachments((String) operation.getChangeData());
                operation.setAttachments(files);
            }

            if ("img".equals(currentOption.getType())) {
                List<CommonFileModel> images = parseAttachments((String) operation.getChangeData());
                operation.setImages(images);
            }
        }
    }

    /**
     * 构建审批中可以选择的模板 option id 到对象的 map，便于检索
     */
    private static Map<String, ApprovalOptionsModel> buildOptionMap(ApprovalOptionsModel categories) {
        // Only direct children of the given category are mapped. Null children are skipped, and a
        // repeated id keeps the last child put.
        Map<String, ApprovalOptionsModel> mContactOptionsModelMap = new HashMap<>();
        for (ApprovalOptionsModel optionsModel : categories.children) {
            if (null != optionsModel) mContactOptionsModelMap.put(optionsModel.id, optionsModel);
        }
        return mContactOptionsModelMap;
    }


    /**
     * 初始化 change 内描述后跳转到审批变更记录界面
     */
    public static void openApprovalHistory(Context context, ApprovalDetailModel model) {
        // Only the first category's options are used, so categories must be non-empty. Operations
        // for options outside it are removed as unknown.
        Map<String, ApprovalOptionsModel> mContactOptionsModelMap = buildOptionMap(model.categories.get(0));
        // Null reviews are skipped; every other review is processed before navigation.
        for (History history : model.reviews) {
            if (null != history) ChangeHistoryPreprocessUtil.applyChangeOperations(history, mContactOptionsModelMap);
        }
        // Navigation happens after all processing, so the activity gets the filtered, formatted
        // model.
        ApprovalHistoryActivity.navApprovalHistoryActivity(context, model);
    }
}
