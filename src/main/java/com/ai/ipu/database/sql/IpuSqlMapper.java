/*
 * Extends SqlMapper to keep a reference to its SqlSession and adds queries that return only the
 * first row.
 */
package com.ai.ipu.database.sql;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.github.abel533.sql.SqlMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 保留SqlSession的SqlMapper，增加查询第一条数据。
 */
@NonJavaDoc
public class IpuSqlMapper extends SqlMapper {

    private final SqlSession sqlSession;

    public IpuSqlMapper(SqlSession sqlSession) {
        super(sqlSession);
        // Stored here so callers can reach the session that the mapper runs on.
        this.sqlSession = sqlSession;
    }

    public SqlSession getSqlSession() {
        return sqlSession;
    }

    /**
     * 查询第一条数据
     *
     * @param sql sql语句
     * @return 第一条数据，没有数据时返回null
     */
    public Map<String, Object> selectFirst(String sql) {
        // All rows are fetched and all but the first are dropped, so the SQL itself is not
        // limited.
        return first(selectList(sql));
    }

    /**
     * 查询第一条数据
     *
     * @param sql   sql语句
     * @param value 参数
     * @return 第一条数据，没有数据时返回null
     */
    public Map<String, Object> selectFirst(String sql, Object value) {
        return first(selectList(sql, value));
    }

    private static Map<String, Object> first(List<Map<String, Object>> list) {
        // A null list and an empty list both give null; otherwise the row at index 0 is returned.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

}
