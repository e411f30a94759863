/*
 * Runs raw SQL text through a MyBatis SqlMapper fetched on every call from SqlSessionManager,
 * using the named config file when one was given and the connection alone otherwise. The RowBounds
 * and page overloads all end in the param-and-page method, which sets PageHelper up for the next
 * query and clears it afterwards. Each insert, update and delete first marks the connection as
 * needing a commit, then runs the statement and returns its int result.
 */
package com.ai.ipu.database.dao.impl;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.ISqlDao;
import com.ai.ipu.database.page.IpuPage;
import com.ai.ipu.database.sql.IpuSqlMapper;
import com.ai.ipu.database.uitl.MybatisUtil;
import com.github.abel533.sql.SqlMapper;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

public class SqlDao extends AbstractDao implements ISqlDao {

    public SqlDao(String connName) throws IOException {
        super(connName);
    }

    public SqlDao(String mybatisConfig, String connName) throws IOException {
        super(mybatisConfig, connName);
    }

    @Override
    public Map<String, Object> executeSelectFirst(String sql) throws Exception {
        // The cast is needed because selectFirst lives on IpuSqlMapper, not SqlMapper; if the
        // session manager returns a plain SqlMapper this throws ClassCastException.
        IpuSqlMapper sqlMapper = (IpuSqlMapper) takeSqlMapper();
        return sqlMapper.selectFirst(sql);
    }

    @Override
    public Map<String, Object> executeSelectFirst(String sql, Map<String, Object> param) throws Exception {
        IpuSqlMapper sqlMapper = (IpuSqlMapper) takeSqlMapper();
        return sqlMapper.selectFirst(sql, param);
    }

    @Override
    public Map<String, Object> executeSelectOne(String sql) throws Exception {
        IpuSqlMapper sqlMapper = (IpuSqlMapper) takeSqlMapper();
        return sqlMapper.selectOne(sql);
    }

    @Override
    public Map<String, Object> executeSelectOne(String sql, Map<String, Object> param) throws Exception {
        IpuSqlMapper sqlMapper = (IpuSqlMapper) takeSqlMapper();
        return sqlMapper.selectOne(sql, param);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        return sqlMapper.selectList(sql);
    }

    @Override
    public <Type> List<Type> executeSelect(String sql, Class<Type> resultType) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        return sqlMapper.selectList(sql, resultType);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, int pageNum, int pageSize) throws Exception {
        // Passes an empty parameter map so the SQL runs with no bound values through the same
        // paged path.
        return executeSelect(sql, new HashMap<>(), pageNum, pageSize);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, RowBounds rowBounds) throws Exception {
        int pageSize = rowBounds.getLimit();
        int offset = rowBounds.getOffset();
        // Converts the offset to a 1-based page number. Limit 10 with offset 20 gives 20/10+1 =
        // page 3. Offset 25 also gives page 3, because integer division drops the remainder, so
        // rows start at 20. A limit of 0 throws ArithmeticException.
        int pageNum = offset / pageSize + 1;
        return executeSelect(sql, pageNum, pageSize);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        return sqlMapper.selectList(sql, param);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param, RowBounds rowBounds) throws Exception {
        int pageSize = rowBounds.getLimit();
        int offset = rowBounds.getOffset();
        int pageNum = offset / pageSize + 1;
        // Uses the same offset-to-page conversion as the overload without parameters, then pages
        // with the given parameters.
        return executeSelect(sql, param, pageNum, pageSize);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param, int pageNum, int pageSize) throws Exception {
        try {
            SqlMapper sqlMapper = takeSqlMapper();
            // iotdb 分页时不执行 count 查询
            if ("iotdb".equalsIgnoreCase(MybatisUtil.getDatabaseType(connName))) {
                // Passing false turns off PageHelper's count query for iotdb connections. Other
                // database types get the default startPage, which runs a count before the page
                // query.
                PageHelper.startPage(pageNum, pageSize, false);
            } else {
                PageHelper.startPage(pageNum, pageSize);
            }
            // PageHelper applies the pending page only to the next query, so startPage must sit
            // directly before this call. The cast to Page keeps the paging details that IpuPage
            // needs.
            Page<Map<String, Object>> page = (Page<Map<String, Object>>) sqlMapper.selectList(sql, param);
            if (page == null) {
                return null;
            }
            // Wraps the page in IpuPage and returns it as a List.
            return new IpuPage<>(page);
        } finally {
            // 必须清理掉分页数据，以免业务运行时被重用，出现隐含问题
            PageHelper.clearPage();
        }
    }

    @Override
    public int executeUpdate(String sql) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        // The commit mark is set before the statement runs, so the connection stays marked even if
        // the statement then throws.
        SqlSessionManager.saveNeedCommit(connName);
        return sqlMapper.update(sql);
    }

    @Override
    public int executeUpdate(String sql, Map<String, Object> param) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        SqlSessionManager.saveNeedCommit(connName);
        return sqlMapper.update(sql, param);
    }

    @Override
    public int executeInsert(String sql) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        SqlSessionManager.saveNeedCommit(connName);
        return sqlMapper.insert(sql);
    }

    @Override
    public int executeInsert(String sql, Map<String, Object> param) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        SqlSessionManager.saveNeedCommit(connName);
        return sqlMapper.insert(sql, param);
    }

    @Override
    public int executeDelete(String sql) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        SqlSessionManager.saveNeedCommit(connName);
        return sqlMapper.delete(sql);
    }

    @Override
    public int executeDelete(String sql, Map<String, Object> param) throws Exception {
        SqlMapper sqlMapper = takeSqlMapper();
        SqlSessionManager.saveNeedCommit(connName);
        return sqlMapper.delete(sql, param);
    }

    /**
     * A null mybatisConfig, set by the one-argument constructor, selects the lookup by connection
     * name only.
     */
    protected SqlMapper takeSqlMapper() throws Exception {
        if (getMybatisConfig() == null) {
            return SqlSessionManager.takeSqlMapper(connName);
        } else {
            return SqlSessionManager.takeSqlMapper(getMybatisConfig(), connName);
        }
    }

}
