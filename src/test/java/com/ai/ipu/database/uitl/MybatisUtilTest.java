/*
 * Tests registering a data source at run time through MybatisUtil. A DataSourceEntity pointing at
 * the same database as the configured "test" source is registered under a new name, queried
 * through SqlDao, read back through the listing methods, and then unregistered. The finally block
 * unregisters it and closes the sessions even when an assertion fails, so the checks after it, and
 * later tests, see only the "test" source.
 */
package com.ai.ipu.database.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.impl.SqlDao;
import com.ai.ipu.database.datasource.DataSourceEntity;

import java.util.Arrays;

import org.junit.Test;

public class MybatisUtilTest {

    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";

    @Test
    public void registeredDataSourceAnswersUntilUnregistered() throws Exception {
        DataSourceEntity dataSource = new DataSourceEntity();
        dataSource.setName("registered");
        dataSource.setUrl(URL);
        dataSource.setUsername("root");
        dataSource.setPassword("");
        MybatisUtil.registerDataSource("registered", dataSource);
        try {
            // database() returns the current schema, so getting "test" shows that the new name
            // reached the database given in the URL.
            assertEquals("test", new SqlDao("registered").executeSelectOne("select database() as db").get("db"));
            assertTrue(MybatisUtil.getDataSourceList().containsAll(Arrays.asList("test", "registered")));
            // getDataSourceConfig is keyed by data source name and then by property name, and it
            // reports a registered source the same way as a configured one.
            assertEquals(URL, MybatisUtil.getDataSourceConfig().get("registered").get("url"));
            assertEquals(URL, MybatisUtil.getDataSourceConfig().get("test").get("url"));
            assertEquals("mysql", MybatisUtil.getDatabaseType("test"));
        } finally {
            MybatisUtil.unregisterDataSource("registered");
            SqlSessionManager.closeAll();
        }
        // Once the source is unregistered, the list is expected to hold exactly the configured
        // source and nothing else.
        assertEquals(Arrays.asList("test"), MybatisUtil.getDataSourceList());
        try {
            new SqlDao("registered").executeSelect("select 1");
            fail("unregistered data source answered");
        } catch (RuntimeException e) {
            // The failure must be a RuntimeException whose message names the unknown data source;
            // the message is also used as the assertion's text if this check fails.
            assertTrue(e.getMessage(), e.getMessage().contains("registered"));
        }
    }

}
