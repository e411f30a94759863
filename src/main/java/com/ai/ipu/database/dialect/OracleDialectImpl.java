/*
 * Oracle dialect whose primary-key and column-comment lookups both return null for any connection
 * or table, so callers must handle a null array or map.
 */
package com.ai.ipu.database.dialect;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.util.Map;

@NonJavaDoc
public class OracleDialectImpl implements IDatabaseDialect {
    @Override
    public String[] takePrimaryKeys(String connName, String tableName) {
        // TODO oracle 后续实现
        return null;
    }

    @Override
    public Map<String, String> takeColumnComments(String connName, String tableName) {
        // TODO oracle 后续实现
        return null;
    }

}
