/*
 * One page of documents, read from JSON, for the all, created and shared lists.
 */
package com.pelvara.app.oa.editor.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * 分页的文档列表，total 为总数
 */
@JsonSerializable
public class EditorCreatedOrSharedListModel {
    public List<EditorModel> items;
    public int total;
}
