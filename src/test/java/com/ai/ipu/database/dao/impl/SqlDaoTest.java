/*
 * Exercises SqlDao on the data source "test": raw SQL with #{name} placeholders filled from maps,
 * the different select variants, and paged selects. Each test drops and recreates its own table
 * through the DAO, so it does not depend on rows left by earlier runs. @After closes all sessions
 * after every test.
 */
package com.ai.ipu.database.dao.impl;

import static com.ai.ipu.database.TestDb.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.ISqlDao;
import com.ai.ipu.database.page.IpuPage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.junit.After;
import org.junit.Test;

public class SqlDaoTest {

    private final ISqlDao dao;

    /**
     * The DAO is built in the constructor because JUnit creates a new instance of the class for
     * each test method.
     */
    public SqlDaoTest() throws Exception {
        dao = new SqlDao("test");
    }

    @After
    public void closeSessions() {
        SqlSessionManager.closeAll();
    }

    @Test
    public void runsRawSqlWithNamedParameters() throws Exception {
        dao.executeUpdate("drop table if exists ipu_test_sql");
        dao.executeUpdate("create table ipu_test_sql (id int primary key, name varchar(20))");
        String insert = "insert into ipu_test_sql (id, name) values (#{id}, #{name})";
        assertEquals(1, dao.executeInsert(insert, param("id", 1, "name", "a")));
        dao.executeInsert(insert, param("id", 2, "name", "b"));
        assertEquals(1, dao.executeUpdate("update ipu_test_sql set name = #{name} where id = #{id}", param("id", 2, "name", "c")));

        List<Map<String, Object>> rows = dao.executeSelect("select id, name from ipu_test_sql order by id");
        // Rows come back as maps keyed by column label, so a row equals a param map with the same
        // keys and values; id is an Integer because the column is int.
        assertEquals(param("id", 2, "name", "c"), rows.get(1));
        // With a result class, each row's single column is returned as that type instead of as a
        // map.
        assertEquals(Arrays.asList("a", "c"), dao.executeSelect("select name from ipu_test_sql order by id", String.class));
        assertEquals("a", dao.executeSelectFirst("select name from ipu_test_sql order by id").get("name"));
        // When no row matches, executeSelectFirst is expected to return null rather than throw.
        assertNull(dao.executeSelectFirst("select name from ipu_test_sql where id = #{id}", param("id", 9)));
        assertEquals("c", dao.executeSelectOne("select name from ipu_test_sql where id = #{id}", param("id", 2)).get("name"));

        assertEquals(1, dao.executeDelete("delete from ipu_test_sql where id = #{id}", param("id", 1)));
        assertEquals(1, dao.executeSelect("select * from ipu_test_sql").size());
    }

    @Test
    public void pagesASelect() throws Exception {
        dao.executeUpdate("drop table if exists ipu_test_page");
        dao.executeUpdate("create table ipu_test_page (id int primary key)");
        for (int id = 1; id <= 5; id++) {
            dao.executeInsert("insert into ipu_test_page values (#{id})", param("id", id));
        }
        String sql = "select id from ipu_test_page order by id";

        // The two numbers are read as page number 2 and page size 2. Of ids 1 to 5 in order, page
        // 1 holds 1 and 2, so page 2 returns 3 and 4.
        List<Map<String, Object>> page = dao.executeSelect(sql, 2, 2);
        assertEquals(Arrays.asList(param("id", 3), param("id", 4)), page);
        // The returned list is an IpuPage that also carries the total of all 5 matching rows, not
        // just the 2 rows on this page.
        assertEquals(5, ((IpuPage<?>) page).getTotal());
        assertEquals(2, ((IpuPage<?>) page).getPageNum());
        // In MyBatis, RowBounds(2, 2) means offset 2 and limit 2, so it selects the same rows 3
        // and 4 as page 2 of size 2.
        assertEquals(page, dao.executeSelect(sql, new RowBounds(2, 2)));
    }

}
