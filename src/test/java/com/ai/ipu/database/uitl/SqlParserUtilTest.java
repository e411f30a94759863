/*
 * Tests how SqlParserUtil reads statements: the SqlType of each kind of statement, the tables a
 * query reads including those inside a derived table, the select items, the FROM item, and the
 * sub-select in the FROM. Expected strings are in the parser's own printed form, with keywords in
 * capitals, so they differ from the input text.
 */
package com.ai.ipu.database.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.ipu.database.uitl.SqlParserUtil.SqlType;

import java.util.Arrays;

import org.junit.Test;

public class SqlParserUtilTest {

    @Test
    public void tellsTheTypeOfAStatement() throws Exception {
        assertEquals(SqlType.SELECT, SqlParserUtil.getSqlType("select * from a"));
        assertEquals(SqlType.INSERT, SqlParserUtil.getSqlType("insert into a (id) values (1)"));
        assertEquals(SqlType.UPDATE, SqlParserUtil.getSqlType("update a set id = 2"));
        assertEquals(SqlType.DELETE, SqlParserUtil.getSqlType("delete from a where id = 1"));
        assertEquals(SqlType.CREATE_TABLE, SqlParserUtil.getSqlType("create table a (id int)"));
    }

    @Test
    public void findsTheTablesOfAJoinWithASubSelect() throws Exception {
        // Only real tables are listed, in order of appearance: b is found inside the derived
        // table, and that table's alias c is left out.
        assertEquals(Arrays.asList("a", "b"),
                SqlParserUtil.getTableList("select * from a join (select id from b) c on a.id = c.id"));
    }

    @Test
    public void readsSelectItemsAndFromItem() throws Exception {
        // The select items print as a list; the alias keeps its name, but AS is printed in
        // capitals.
        assertEquals("[id, name AS n]", SqlParserUtil.getSelectItems("select id, name as n from a t").toString());
        assertEquals("a t", SqlParserUtil.getFromItem("select id from a t").toString());
    }

    @Test
    public void findsTheSubSelectInTheFrom() throws Exception {
        assertEquals("(SELECT id FROM b) t", SqlParserUtil.getSubSelect("select * from (select id from b) t").toString());
        // With a WITH clause, the result is the sub-select in the main query's FROM, not the body
        // of the WITH, which is why it reads from w.
        assertEquals("(SELECT id FROM w) t",
                SqlParserUtil.getSubSelect("with w as (select id from b) select * from (select id from w) t").toString());
        // A plain table in the FROM gives null rather than an exception.
        assertNull(SqlParserUtil.getSubSelect("select * from b"));
    }

}
