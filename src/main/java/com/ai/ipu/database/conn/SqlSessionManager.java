/*
 * Caches MyBatis sessions, mappers and commit flags per thread, keyed by data source name, so
 * repeated calls on one thread for one source share a single connection and transaction.
 * takeSqlMapper builds its mapper on the session from takeSqlSession, so both refer to the same
 * session. Writers call saveNeedCommit to mark a source as changed; commit and commitAll commit
 * only flagged sources, while rollback applies regardless of the flag. close and closeAll close
 * sessions and clear this thread's entries.
 */
package com.ai.ipu.database.conn;

import com.ai.ipu.database.sql.IpuSqlMapper;
import com.ai.ipu.database.uitl.MybatisUtil;
import com.github.abel533.sql.SqlMapper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 全局的连接管理器
 */
public class SqlSessionManager {

    /**
     * Each thread gets its own map, created empty on first get, so sessions are never shared
     * across threads.
     */
    private static ThreadLocal<Map<String, SqlSession>> sqlSessionsThreadLocal = new ThreadLocal<Map<String, SqlSession>>() {
        @Override
        protected Map<String, SqlSession> initialValue() {
            return new HashMap<>();
        }
    };

    private static ThreadLocal<Map<String, SqlMapper>> sqlMappersThreadLocal = new ThreadLocal<Map<String, SqlMapper>>() {
        @Override
        protected Map<String, SqlMapper> initialValue() {
            return new HashMap<>();
        }
    };

    /**
     * Holds true for a source once saveNeedCommit marks it; an absent entry means no commit.
     */
    private static ThreadLocal<Map<String, Boolean>> commitStatusThreadLocal = new ThreadLocal<Map<String, Boolean>>() {
        @Override
        protected Map<String, Boolean> initialValue() {
            return new HashMap<>();
        }
    };

    /**
     * 取得SQL会话
     *
     * @param connName 数据源名称
     * @return 会话
     */
    public static SqlSession takeSqlSession(String connName) throws SQLException, IOException {
        return takeSqlSession(null, connName);
    }

    /**
     * 取得SQL会话
     *
     * @param configFile 自定义配置文件
     * @param connName   数据源名称
     * @return 会话
     */
    public static SqlSession takeSqlSession(String configFile, String connName) throws SQLException, IOException {
        // The cache key is connName alone, so a live cached session is returned whatever
        // configFile is passed; a new one is opened only when none exists or its connection is
        // closed.
        SqlSession sqlSession = sqlSessionsThreadLocal.get().get(connName);
        if (sqlSession == null || sqlSession.getConnection().isClosed()) {
            if (configFile == null) {
                // openSession(false) disables auto-commit, so changes wait for commit or rollback.
                sqlSession = MybatisUtil.takeSqlSessionFactory(connName).openSession(false);
            } else {
                sqlSession = MybatisUtil.takeSqlSessionFactory(configFile, connName).openSession(false);
            }
            sqlSessionsThreadLocal.get().put(connName, sqlSession);
        }
        return sqlSession;
    }

    /**
     * 取得SQL映射
     *
     * @param connName 数据源名称
     * @return 映射
     */
    public static SqlMapper takeSqlMapper(String connName) throws SQLException, Exception {
        return takeSqlMapper(null, connName);
    }

    /**
     * 取得SQL映射
     *
     * @param configFile 自定义配置文件
     * @param connName   数据源名称
     * @return 映射
     */
    public static SqlMapper takeSqlMapper(String configFile, String connName) throws SQLException, Exception {
        // The mapper is rebuilt when its session's connection is closed; takeSqlSession then sees
        // the same closed session and opens a fresh one for it.
        IpuSqlMapper sqlMapper = (IpuSqlMapper) sqlMappersThreadLocal.get().get(connName);
        if (sqlMapper == null || sqlMapper.getSqlSession().getConnection().isClosed()) {
            if (configFile == null) {
                sqlMapper = new IpuSqlMapper(takeSqlSession(connName));
            } else {
                sqlMapper = new IpuSqlMapper(takeSqlSession(configFile, connName));
            }
            sqlMappersThreadLocal.get().put(connName, sqlMapper);
        }
        return sqlMapper;
    }

    /**
     * 提交SQL会话
     *
     * @param connName 数据源名称
     */
    public static void commit(String connName) {
        if (sqlSessionsThreadLocal.get() == null) {
            return;
        }
        commit(sqlSessionsThreadLocal.get().get(connName));
    }

    private static void commit(SqlSession sqlSession) {
        if (sqlSession != null) {
            String connName = MybatisUtil.getConnName(sqlSession);
            // Commits only when saveNeedCommit marked this source on this thread; the flag is not
            // cleared here, so it stays set until close or closeAll removes it.
            if (isNeedCommit(connName)) {
                sqlSession.commit();
            }
        }
    }

    /**
     * 提交全部SQL会话
     */
    public static void commitAll() {
        if (sqlSessionsThreadLocal.get() == null) {
            return;
        }
        for (SqlSession sqlSession : sqlSessionsThreadLocal.get().values()) {
            commit(sqlSession);
        }
    }

    /**
     * 关闭SQL会话
     *
     * @param connName 数据源名称
     */
    public static void close(String connName) {
        if (sqlSessionsThreadLocal.get() == null) {
            return;
        }
        SqlSession sqlSession = sqlSessionsThreadLocal.get().get(connName);
        if (sqlSession != null) {
            sqlSession.close();
            // Removing the mapper and flag too keeps them from pointing at the closed session.
            sqlSessionsThreadLocal.get().remove(connName);
            sqlMappersThreadLocal.get().remove(connName);
            commitStatusThreadLocal.get().remove(connName);
        }
        // Each per-thread map is dropped once empty; a later get recreates an empty one through
        // initialValue.
        if (sqlSessionsThreadLocal.get().isEmpty()) {
            sqlSessionsThreadLocal.remove();
        }
        if (sqlMappersThreadLocal.get().isEmpty()) {
            sqlMappersThreadLocal.remove();
        }
        if (commitStatusThreadLocal.get().isEmpty()) {
            commitStatusThreadLocal.remove();
        }
    }

    /**
     * 关闭全部SQL会话
     */
    public static void closeAll() {
        if (sqlSessionsThreadLocal.get() == null) {
            return;
        }
        // Closes every session of this thread, then clears and detaches all three maps, dropping
        // the mappers and commit flags.
        for (SqlSession sqlSession : sqlSessionsThreadLocal.get().values()) {
            sqlSession.close();
        }
        sqlSessionsThreadLocal.get().clear();
        sqlMappersThreadLocal.get().clear();
        commitStatusThreadLocal.get().clear();
        sqlSessionsThreadLocal.remove();
        sqlMappersThreadLocal.remove();
        commitStatusThreadLocal.remove();
    }

    /**
     * 回滚SQL会话
     *
     * @param connName 数据源名称
     */
    public static void rollback(String connName) {
        if (sqlSessionsThreadLocal.get() == null) {
            return;
        }
        rollback(sqlSessionsThreadLocal.get().get(connName));
    }

    private static void rollback(SqlSession sqlSession) {
        if (sqlSession != null) {
            // Rolls back without checking the commit flag, and leaves the flag as it is.
            sqlSession.rollback();
        }
    }

    /**
     * 回滚全部SQL会话
     */
    public static void rollbackAll() {
        if (sqlSessionsThreadLocal.get() == null) {
            return;
        }
        for (SqlSession sqlSession : sqlSessionsThreadLocal.get().values()) {
            rollback(sqlSession);
        }
    }

    public static boolean isNeedCommit(String connName) {
        // Returns false for any source never marked, including one whose flag was cleared by
        // close.
        if (commitStatusThreadLocal.get() == null || commitStatusThreadLocal.get().get(connName) == null) {
            return false;
        }
        return commitStatusThreadLocal.get().get(connName);
    }

    public static void saveNeedCommit(String connName) {
        if (commitStatusThreadLocal.get() == null) {
            return;
        }
        commitStatusThreadLocal.get().put(connName, true);
    }

}
