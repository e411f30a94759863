/*
 * Checks what TableManager reads from live MySQL metadata for a table with a two-column primary
 * key. It covers keys, column details, generated key-based SQL, caching, ordered column lists,
 * sequence values kept in ipu_sequence, and the mysql dialect's direct key and comment lookups.
 */
package com.ai.ipu.database.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.database.TestDb;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dialect.DatabaseDialectFactory;
import com.ai.ipu.database.dialect.IDatabaseDialect;
import com.ai.ipu.database.dialect.MysqlDialectImpl;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.SqlEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TableManagerTest {

    private static final String TABLE = "ipu_test_meta";

    /**
     * Compared as sets because the tests do not rely on the order in which keys come back.
     */
    private static final Set<String> KEYS = new HashSet<>(Arrays.asList("org_id", "code"));

    @BeforeClass
    public static void createTable() throws Exception {
        // ipuxtest_meta 的名字与 ipu_test_meta 只差在 _ 处，元数据查询不能把 _ 当作通配符
        TestDb.execute("drop table if exists ipu_test_meta", "drop table if exists ipuxtest_meta",
                "create table ipu_test_meta (org_id int not null, code varchar(16) not null,"
                        + " name varchar(32) not null comment '名称', age int, primary key (org_id, code))",
                "create table ipuxtest_meta (name varchar(8) comment '别的表', extra int)");
    }

    @After
    public void closeSessions() {
        SqlSessionManager.closeAll();
    }

    @Test
    public void takesTableEntityWithKeysColumnsAndStatements() throws Exception {
        TableEntity table = TableManager.takeTableEntity("test", TABLE);
        assertEquals(KEYS, new HashSet<>(Arrays.asList(table.getPrimaryKeys())));
        ColumnEntity name = table.getColumns().get("name");
        assertEquals("名称", name.getComment());
        assertFalse(name.isNullable());
        assertFalse(name.isKey());
        // The size is the declared varchar length, 32.
        assertEquals(32, name.getSize());
        assertTrue(table.getColumns().get("code").isKey());
        assertTrue(table.getColumns().get("age").isNullable());

        SqlEntity sqlEntity = table.getSqlEntity();
        for (String sql : Arrays.asList(sqlEntity.getSelectSql(), sqlEntity.getUpdateSql(), sqlEntity.getDeleteSql())) {
            // Checks only the text from where onward, where each key must appear as a MyBatis #{}
            // parameter.
            String where = sql.substring(sql.indexOf(" where "));
            assertTrue(sql, where.contains("org_id = #{org_id}") && where.contains("code = #{code}"));
        }
        // A second call returns the same object, so the entity is cached rather than rebuilt.
        assertSame(table, TableManager.takeTableEntity("test", TABLE));
    }

    @Test
    public void takesOriginalColumnsInTableOrder() throws Exception {
        List<ColumnEntity> columns = TableManager.takeOriginalColumnsByTable("test", TABLE);
        // A list of exactly these four, in declaration order, also shows that ipuxtest_meta's name
        // and extra columns were not picked up.
        assertEquals(Arrays.asList("org_id", "code", "name", "age"),
                columns.stream().map(ColumnEntity::getName).collect(Collectors.toList()));
        assertTrue(columns.get(0).isKey());
        assertFalse(columns.get(3).isKey());
        assertEquals("名称", columns.get(2).getComment());
    }

    @Test
    public void takesSequenceValuesAndMovesThemOn() throws Exception {
        // Resets this table's two sequences, SEQ_ORG_ID to 1 and SEQ_CODE to 100.
        TestDb.execute("delete from ipu_sequence where table_name = 'ipu_test_meta'",
                "insert into ipu_sequence values ('ipu_test_meta', 'SEQ_ORG_ID', 1), ('ipu_test_meta', 'SEQ_CODE', 100)");
        Map<String, Long> expected = new HashMap<>();
        expected.put("SEQ_ORG_ID", 1L);
        expected.put("SEQ_CODE", 100L);
        // Each call returns the current values and moves every sequence of the table on by the
        // step 5, so the second call sees 1+5=6 and 100+5=105.
        assertEquals(expected, TableManager.takeSequenceValue("test", TABLE, 5));
        expected.put("SEQ_ORG_ID", 6L);
        expected.put("SEQ_CODE", 105L);
        assertEquals(expected, TableManager.takeSequenceValue("test", TABLE, 5));
        // A table with no sequence rows gives an empty map rather than an error.
        assertTrue(TableManager.takeSequenceValue("test", "ipu_test_none", 5).isEmpty());
    }

    @Test
    public void mysqlDialectReadsKeysAndComments() throws Exception {
        // The factory picks the implementation from the type name mysql.
        IDatabaseDialect dialect = DatabaseDialectFactory.createDatabaseDialect("mysql");
        assertTrue(dialect instanceof MysqlDialectImpl);
        assertEquals(KEYS, new HashSet<>(Arrays.asList(dialect.takePrimaryKeys("test", TABLE))));
        assertEquals("名称", dialect.takeColumnComments("test", TABLE).get("name"));
    }

}
