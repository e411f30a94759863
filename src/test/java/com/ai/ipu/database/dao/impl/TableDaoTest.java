/*
 * Exercises TableDao against an ipu_test_user table that is reseeded with two rows before each
 * test. It covers key-based and condition-based reads and writes with maps, the error codes for
 * bad keys, unknown columns and values that fail registered column checks, and a business Dao
 * built on AbstractBizDao. Sessions are closed after every test so uncommitted work does not carry
 * over.
 */
package com.ai.ipu.database.dao.impl;

import static com.ai.ipu.database.TestDb.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.database.TestDb;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.ITableDao;
import com.ai.ipu.database.uitl.ColumnCheckUtil;
import com.ai.ipu.database.uitl.IpuDatabaseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TableDaoTest {

    private static final String TABLE = "ipu_test_user";

    private final ITableDao dao;

    public TableDaoTest() throws Exception {
        dao = new TableDao("test");
    }

    @Before
    public void createTable() throws Exception {
        TestDb.execute("create table if not exists ipu_test_user (user_id int primary key, name varchar(10) not null, age int)",
                "delete from ipu_test_user",
                "insert into ipu_test_user values (1, 'ann', 20), (2, 'bob', 30)");
    }

    @After
    public void closeSessions() {
        SqlSessionManager.closeAll();
    }

    @Test
    public void readsAndWritesTableRowsAsMaps() throws Exception {
        assertEquals(1, dao.insert(TABLE, param("user_id", 3, "name", "cid", "age", 30)));
        assertEquals(param("user_id", 3, "name", "cid", "age", 30), dao.select(TABLE, param("user_id", 3)));
        // Two rows have age 30: bob from the seed and the row just inserted.
        assertEquals(2, dao.selectByCond(TABLE, param("age", 30)).size());

        assertEquals(1, dao.update(TABLE, param("user_id", 3, "name", "dan")));
        assertEquals("dan", dao.select(TABLE, param("user_id", 3)).get("name"));
        // Sets age to 31 on every row whose age is 30, which is the same two rows, so the count is
        // 2.
        assertEquals(2, dao.updateByCond(TABLE, param("age", 31), param("age", 30)));
        assertEquals(Arrays.asList("bob", "dan"), Arrays.asList(dao.selectByCond(TABLE, param("age", 31)).stream()
                .map(row -> row.get("name")).sorted().toArray()));

        assertEquals(1, dao.delete(TABLE, param("user_id", 3)));
        assertNull(dao.select(TABLE, param("user_id", 3)));
        assertEquals(1, dao.deleteByCond(TABLE, param("name", "bob")));
        // An empty condition selects every row, and only ann is left after the two deletes.
        assertEquals(1, dao.selectByCond(TABLE, param()).size());
        assertTrue(SqlSessionManager.isNeedCommit("test"));
    }

    @Test
    public void refusesMissingKeysAndUnknownColumns() throws Exception {
        // Code 12 comes when the primary key user_id is missing, 13 when select gets a non-key
        // column beside the key, and 14 for a column the table lacks.
        assertTrue(assertRefused("IPU_DB_12", () -> dao.select(TABLE, param("name", "ann"))) instanceof IpuDatabaseException);
        assertRefused("IPU_DB_13", () -> dao.select(TABLE, param("user_id", 1, "name", "ann")));
        assertRefused("IPU_DB_14", () -> dao.selectByCond(TABLE, param("nickname", "ann")));
        assertRefused("IPU_DB_14", () -> dao.update(TABLE, param("user_id", 1, "nickname", "x")));
    }

    @Test
    public void nullAutoRemoveKeepsTheColumn() throws Exception {
        Map<String, Object> data = param("user_id", 1, "name", null, "age", 21);
        // With the true flag the null name is left out of the update instead of being written, so
        // the row keeps ann.
        assertEquals(1, dao.update(TABLE, data, true));
        assertEquals(param("user_id", 1, "name", "ann", "age", 21), dao.select(TABLE, param("user_id", 1)));
        // The removal does not touch the caller's map.
        assertTrue(data.containsKey("name"));
    }

    @Test
    public void registeredCheckRefusesBadValues() throws Exception {
        // Registration is made through a static call and still reaches this test's Dao, so the
        // finally block turns it off again to keep other tests unaffected.
        ColumnCheckUtil.registeCheck(TABLE, true);
        try {
            // Code 22 is for a value that does not fit the column's type, and 23 for text longer
            // than name's varchar(10); this text is 15 characters.
            assertRefused("IPU_DB_22", () -> dao.update(TABLE, param("user_id", 1, "age", "old")));
            assertRefused("IPU_DB_23", () -> dao.update(TABLE, param("user_id", 1, "name", "a name too long")));
            // The string 22 is accepted for the int column, and a null age passes because age is
            // nullable.
            assertEquals(1, dao.update(TABLE, param("user_id", 1, "name", "amy", "age", "22")));
            assertEquals(1, dao.update(TABLE, param("user_id", 1, "age", null)));
        } finally {
            ColumnCheckUtil.registeCheck(TABLE, false);
        }
    }

    @Test
    public void businessDaoWorksThroughItsBasicDao() throws Exception {
        UserDao userDao = new UserDao();
        userDao.addUser(5, "eve");
        assertEquals("eve", userDao.getBasicDao().select(TABLE, param("user_id", 5)).get("name"));
    }

    static class UserDao extends AbstractBizDao {
        UserDao() throws IOException {
            super("test");
        }

        void addUser(int id, String name) throws Exception {
            dao.insert(TABLE, param("user_id", id, "name", name));
        }
    }

    /**
     * Calls the lambda and requires a RuntimeException whose message begins with the code and a
     * colon, returning it for further checks. Checked exceptions propagate, and if nothing is
     * thrown the test fails.
     */
    private static RuntimeException assertRefused(String code, Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(code + ":"));
            return e;
        }
        throw new AssertionError(code + " expected");
    }

}
