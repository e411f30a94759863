/*
 * Checks that IpuDatabaseConfig returns the string "false" for both uppercase support and column
 * check under the configuration loaded from the test classpath.
 */
package com.ai.ipu.database.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IpuDatabaseConfigTest {

    @Test
    public void readsTheShippedDefaults() {
        assertEquals("false", IpuDatabaseConfig.getUppercaseSupport());
        assertEquals("false", IpuDatabaseConfig.getColumnCheck());
    }

}
