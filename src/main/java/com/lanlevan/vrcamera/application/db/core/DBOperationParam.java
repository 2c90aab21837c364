/*
 * Builds a where clause and its arguments together. Each addParam adds a "column = ?" and its
 * value at the same index, so getWhereClause and getWhereArgs stay aligned. Example:
 * addParam("mac", "a").addParam("state", "1") gives "mac = ? AND state = ?" with {"a", "1"}; with
 * no params the clause is an empty string.
 */
package com.lanlevan.vrcamera.application.db.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Column-equals-value conditions, all of which a row must meet; the values are passed as
 * selection arguments.
 */
public class DBOperationParam {
    private final List<String> conditions = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public DBOperationParam addParam(String column, String value) {
        conditions.add(column + " = ?");
        values.add(value);
        return this;
    }

    public String getWhereClause() {
        return TextUtils.join(" AND ", conditions);
    }

    public String[] getWhereArgs() {
        return values.toArray(new String[0]);
    }
}
