/*
 * Describes one extra-information field of a project by its type code, required flag and option
 * lists, and isShowArrow tells whether the field is picked from choices.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多信息实体
 */

public class ProjectTypeModel implements Serializable{

    public long id;
    public int level;//等级
    public String name;//名字
    public String selectValue;//选择值
    public String keyName;//键
    public int type;//类型
    public int required;//是否必填
    public List<ProjectTypeDict> dictList;
    public List<ProjectTypeDict> selectData;
    public List<ProjectTypeDict> optionList;

    /**
     * Only selectData starts as an empty list; dictList and optionList stay null until set.
     */
    public ProjectTypeModel()
    {
        selectData = new ArrayList<>();
    }

    public enum DictType {
        TEXT (1),//文本
        NUMBER (2),//数字
        DATE (3),//日期
        SINGLE (4),//单选
        MUTIL (5),//多选
        MEMBER (6);//成员
        public int type;
        DictType(int type) {
            this.type = type;
        }

    }

    /**
     * True only for type codes 4, 5 and 6 (single choice, multiple choice, member); text, number,
     * date and any other code give false.
     */
    public boolean isShowArrow()
    {
        if(type == ProjectTypeModel.DictType.SINGLE.type
                || type == ProjectTypeModel.DictType.MUTIL.type
                || type == ProjectTypeModel.DictType.MEMBER.type)
        {
            return true;
        }else
        {
            return false;
        }
    }

    public static class ProjectTypeDict extends DictModel
    {
        public int isDefault;//是否是默认
    }
}
