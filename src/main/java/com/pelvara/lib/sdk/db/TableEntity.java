package com.pelvara.lib.sdk.db;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition: its create statement, and the column list that DBUtils compares with the
 * table on disk when the schema version changes.
 */
public class TableEntity {

    public String tableName;
    public List<ColumnEntity> list = new ArrayList<>();

    public TableEntity(String tableName) {
        this.tableName = tableName;
    }

    public TableEntity addColumn(ColumnEntity columnEntity) {
        list.add(columnEntity);
        return this;
    }

    /**
     * CREATE TABLE IF NOT EXISTS, so it can run again over an existing table. Several primary
     * columns make one composite key, e.g. "CREATE TABLE IF NOT EXISTS t(a TEXT NOT NULL, b TEXT,
     * PRIMARY KEY(a, b))".
     */
    public String getCreateSql() {
        List<String> primary = new ArrayList<>();
        for (ColumnEntity column : list) {
            if (column.isPrimary) {
                primary.add(column.columnName);
            }
        }
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append('(');
        for (int i = 0; i < list.size(); i++) {
            ColumnEntity column = list.get(i);
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(column.columnName).append(' ').append(column.columnType);
            if (column.isPrimary && primary.size() == 1) {
                builder.append(" PRIMARY KEY");
                if (column.isAutoincrement) {
                    builder.append(" AUTOINCREMENT");
                }
            }
            if (column.isNotNull) {
                builder.append(" NOT NULL");
            }
        }
        if (primary.size() > 1) {
            builder.append(", PRIMARY KEY(");
            for (int i = 0; i < primary.size(); i++) {
                builder.append(i > 0 ? ", " : "").append(primary.get(i));
            }
            builder.append(')');
        }
        return builder.append(')').toString();
    }

    public int getColumnCount() {
        return list.size();
    }
}
