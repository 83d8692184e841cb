/*
 * One page of documents, read from JSON, for the all, created and shared lists.
 */
package com.pelvara.app.oa.graphite.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * 分页的文档列表，total 为总数
 */
@JsonSerializable
public class GraphiteEditorListModel {
    public List<GraphiteEditorModel> items;
    public int total;
}
