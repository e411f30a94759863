/*
 * Tests that SqlSessionManager keeps one session per data source name, and that writes in it stay
 * uncommitted until a commit goes through. Each write is checked twice: through SqlDao, which is
 * expected to see the session's own uncommitted rows, and through TestDb, whose separate
 * connection counts only committed rows. @Before recreates an empty table over TestDb's
 * connection, and @After closes every session so that no test inherits another test's session.
 */
package com.ai.ipu.database.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.ai.ipu.database.TestDb;
import com.ai.ipu.database.dao.ISqlDao;
import com.ai.ipu.database.dao.impl.SqlDao;

import org.apache.ibatis.session.SqlSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlSessionManagerTest {

    private static final String COUNT = "select count(*) as n from ipu_test_session";

    @Before
    public void createTable() throws Exception {
        TestDb.execute("create table if not exists ipu_test_session (id int primary key)", "delete from ipu_test_session");
    }

    @After
    public void closeSessions() {
        SqlSessionManager.closeAll();
    }

    @Test
    public void uncommittedWriteIsPrivateAndRolledBack() throws Exception {
        ISqlDao dao = new SqlDao("test");
        dao.executeInsert("insert into ipu_test_session values (1)");
        // COUNT(*) comes back from MySQL as a BIGINT, hence 1L. The DAO's session already sees its
        // own insert, while the independent connection on the next line still counts 0.
        assertEquals(1L, dao.executeSelectOne(COUNT).get("n"));
        assertEquals(0, TestDb.count("ipu_test_session"));
        SqlSessionManager.rollback("test");
        assertEquals(0L, dao.executeSelectOne(COUNT).get("n"));
    }

    @Test
    public void commitsOnlyASessionMarkedForCommit() throws Exception {
        SqlSessionManager.takeSqlMapper("test").insert("insert into ipu_test_session values (2)");
        // On its own, commit is expected to leave the row uncommitted. The row is only expected to
        // persist once saveNeedCommit has marked the data source and commitAll has run.
        SqlSessionManager.commit("test");
        assertEquals(0, TestDb.count("ipu_test_session"));
        SqlSessionManager.saveNeedCommit("test");
        SqlSessionManager.commitAll();
        assertEquals(1, TestDb.count("ipu_test_session"));
    }

    @Test
    public void closeTakesANewSession() throws Exception {
        SqlSession session = SqlSessionManager.takeSqlSession("test");
        SqlSessionManager.close("test");
        // Once a session is closed, asking for the same name is expected to give a new session
        // object rather than the closed one.
        assertNotSame(session, SqlSessionManager.takeSqlSession("test"));
    }

}
