/*
 * Registers SQL and table DAO beans in the Spring context, each built for the data source named by
 * the ipu.database.name property.
 */
package com.ai.ipu.database.config;

import com.ai.ipu.database.dao.ISqlDao;
import com.ai.ipu.database.dao.ITableDao;
import com.ai.ipu.database.dao.impl.SqlDao;
import com.ai.ipu.database.dao.impl.TableDao;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
public class IpuDatabaseBeanConfig {

    /**
     * Defaults to an empty string when the property is absent, and both DAOs receive this same
     * value.
     */
    @Value("${ipu.database.name:}")
    protected String connName;

    @Bean
    ISqlDao sqlDao() throws Exception {
        return new SqlDao(connName);
    }

    @Bean
    ITableDao tableDao() throws Exception {
        return new TableDao(connName);
    }

}
