/*
 * Gives MyBatis a Druid pool in place of the unpooled data source; the inherited setProperties
 * then applies the configured properties to it.
 */
package com.ai.ipu.database.datasource;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.alibaba.druid.pool.DruidDataSource;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSourceFactory;

/**
 * mybatis 使用的Druid连接池工厂，驱动类由Druid根据url确定。
 */
@NonJavaDoc
public class DruidDataSourceFactory extends UnpooledDataSourceFactory {

    public DruidDataSourceFactory() {
        this.dataSource = new DruidDataSource();
    }

}
