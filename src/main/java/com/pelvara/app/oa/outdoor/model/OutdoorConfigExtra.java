/*
 * Groups the display and required settings for an outdoor record's extra fields, with one
 * OutdoorFieldConfig for each field.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤附加字段配置：标题、抄送、关联、标签、描述.
 */
public class OutdoorConfigExtra implements Serializable {
    public OutdoorFieldConfig title;  // 标题
    public OutdoorFieldConfig copy;  // 抄送
    public OutdoorFieldConfig report;  // 关联报告
    public OutdoorFieldConfig relate;  // 关联
    public OutdoorFieldConfig tag;  // 标签
    public OutdoorFieldConfig describe;  // 备注（描述、内容）

    /**
     * 临时初始化.
     */
    public void initTempField(){
        // Every field gets mustFull 1; title, copy and describe get show 1, while report, relate
        // and tag get show 0. Any config held before the call is replaced by fresh objects.
        title = new OutdoorFieldConfig();
        title.mustFull = 1;
        title.show = 1;

        copy = new OutdoorFieldConfig();
        copy.mustFull = 1;
        copy.show = 1;

        report = new OutdoorFieldConfig();
        report.mustFull = 1;
        report.show = 0;

        relate = new OutdoorFieldConfig();
        relate.mustFull = 1;
        relate.show = 0;

        tag = new OutdoorFieldConfig();
        tag.mustFull = 1;
        tag.show = 0;

        describe = new OutdoorFieldConfig();
        describe.mustFull = 1;
        describe.show = 1;
    }
}
