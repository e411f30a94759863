/*
 * Tests the string helpers in SqlUtil: turning #name variables into ? placeholders and collecting
 * their names in order, and assembling an UPDATE from a table name, a SET part and a WHERE part.
 */
package com.ai.ipu.database.uitl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SqlUtilTest {

    @Test
    public void parsesNamedVariablesOutsideQuotes() {
        // #b inside quotes stays as text, and c_1 shows that a name may contain digits and
        // underscores; parsed[0] holds the rewritten SQL and parsed[1] the list of names.
        Object[] parsed = SqlUtil.parseVarSql("select * from t where a = #a and b = '#b' and c = #c_1");
        assertEquals("select * from t where a = ? and b = '#b' and c = ?", parsed[0]);
        assertEquals(Arrays.asList("a", "c_1"), parsed[1]);
    }

    @Test
    public void buildsAnUpdateStatement() {
        // The table is given the alias t before the SET part.
        assertEquals("update t_user t set name = ? where id = ?", SqlUtil.transUpdateSql("t_user", "name = ?", "id = ?"));
    }

}
