/*
 * Serializable holder for one CRM form field: its name and value, plus the input constraints and
 * description a screen uses to render and check it.
 */
package com.pelvara.oa.crm;

import com.pelvara.oa.model.CrmModel.CrmModel;

import java.io.Serializable;

public class CrmEntityField implements Serializable {
    public String name;
    public String value;
    public boolean required; // 是否必填项
    public boolean singleLine; // 是单行还是多行
    public int maxLength; // 最大字符长度
    public int minLines; // 最少行高度
    public int inputType; // 限定输入类型
    public String desc; // 描述信息
    public boolean fromPhoneSet = false; // true 表示从手机中导入

    // 字段数据,区别于基本数据类型
    public CrmModel model;
    public String paramsValue;
    public String time;

    public CrmEntityField() {
    }

}
