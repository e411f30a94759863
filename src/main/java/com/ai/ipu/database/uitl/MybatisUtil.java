/*
 * Builds, caches and looks up MyBatis SqlSessionFactory objects keyed by connection name, which is
 * also used as the MyBatis environment id. takeSqlSessionFactory first builds from the classpath
 * config file. If that file has no environment with the name, it falls back to
 * takeDefineSqlSessionFactory, which renders a Mustache template with every data source registered
 * at runtime and builds from the result. registerDataSource and unregisterDataSource change that
 * registry and drop the dynamic factory cached for the name, so the next lookup rebuilds it.
 * getDataSourceConfig, getDataSourceList and getDatabaseType merge file-defined connections with
 * the registered ones, and a thread-local keeps the last connection name each thread asked for.
 */
package com.ai.ipu.database.uitl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.database.datasource.DataSourceEntity;
import com.ai.ipu.database.datasource.MybatisDataSourceConfig;
import com.ai.ipu.database.mustache.MustacheTemplateEngine;
import com.alibaba.druid.util.JdbcUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * mybatis工具类。
 */
@NonJavaDoc
public class MybatisUtil {
    /**
     * 配置文件名称mybatis.xml。
     */
    private static final String CONFIG_FILE = "ipu-mybatis-config.xml";
    /**
     * 配置文件的模板
     */
    private static final String IPU_DATABASE_TEMPLATES = "com/ai/ipu/database/uitl/ipu-database-templates.xml";
    /**
     * SqlSessionFactory。
     */
    private static Map<String, SqlSessionFactory> sqlSessionFactories = Collections.synchronizedMap(new HashMap<>());
    /**
     * DataSource数据连接。
     */
    private static final ThreadLocal<String> dataSourceName = new ThreadLocal<>();
    /**
     * 数据库连接配置
     */
    private static final Map<String, DataSourceEntity> dataSources = new HashMap<>();
    /**
     * 动态数据源的sql session对象。
     */
    private static Map<String, SqlSessionFactory> defineSqlSessionFactories = new HashMap<>();

    /**
     * 获取SqlSessionFactory
     *
     * @param configFile mybatis配置文件
     * @param connName   数据库连接名称
     * @return SqlSessionFactory
     */
    public static SqlSessionFactory takeSqlSessionFactory(String configFile, String connName) throws IOException {
        // This is set before the cache check, so getDataSourceName reflects the request even when
        // a cached factory is returned.
        dataSourceName.set(connName);
        if (sqlSessionFactories.get(connName) == null) {
            // The outer check skips locking once a factory is cached; the inner check keeps two
            // threads from both building the same name.
            synchronized (MybatisUtil.class) {
                if (sqlSessionFactories.get(connName) == null) {
                    Reader reader = null;
                    if (configFile == null) {
                        reader = Resources.getResourceAsReader(CONFIG_FILE);
                    } else {
                        reader = Resources.getResourceAsReader(configFile);
                    }
                    // The second argument selects the environment with that id; when the file
                    // defines none with this name, the built configuration has a null environment.
                    SqlSessionFactory sqlSessionFactory = createSqlSessionFactoryBuilder().build(reader, connName);
                    if (sqlSessionFactory.getConfiguration().getEnvironment() == null) {
                        // Factories from this fallback are not put into sqlSessionFactories, so
                        // each call for a runtime-registered name parses the config file again
                        // before reaching the dynamic cache.
                        return takeDefineSqlSessionFactory(connName);
                    }
                    sqlSessionFactories.put(connName, sqlSessionFactory);
                }
            }
        }
        return sqlSessionFactories.get(connName);
    }

    /**
     * 获取SqlSessionFactory
     *
     * @param connName 数据库连接名称
     * @return SqlSessionFactory
     */
    public static SqlSessionFactory takeSqlSessionFactory(String connName) throws IOException {
        return takeSqlSessionFactory(null, connName);
    }

    /**
     * 获取数据源。
     *
     * @param sqlSession sqlSession
     * @return DataSource 数据源。
     */
    public static DataSource getDataSource(SqlSession sqlSession) {
        Configuration configuration = sqlSession.getConfiguration();
        Environment environment = configuration.getEnvironment();
        // This reads the environment of the session's own configuration, so it gives the data
        // source the session was opened on.
        DataSource dataSource = environment.getDataSource();
        return dataSource;
    }


    /**
     * 获取数据源id名称。
     *
     * @param sqlSession sqlSession
     * @return String 数据源名称
     */
    public static String getConnName(SqlSession sqlSession) {
        Configuration configuration = sqlSession.getConfiguration();
        Environment environment = configuration.getEnvironment();
        // The id is the connection name that was passed to build when the factory was created.
        return environment.getId();
    }

    /**
     * 获得创建SqlSessionFactory类的对象
     */
    private static SqlSessionFactoryBuilder createSqlSessionFactoryBuilder() {
        SqlSessionFactoryBuilder builder = null;
        if (builder == null) {
            builder = new SqlSessionFactoryBuilder();
        }
        return builder;
    }

    /**
     * 通过数据库名称，获取动态的SqlSessionFactory
     *
     * @param connName 数据库名称
     * @return SqlSessionFactory 获取SqlSessionFactory
     */
    private static SqlSessionFactory takeDefineSqlSessionFactory(String connName) {
        // A cached dynamic factory stays until registerDataSource or unregisterDataSource removes
        // it for this name.
        if (defineSqlSessionFactories.get(connName) != null) {
            return defineSqlSessionFactories.get(connName);
        } else {
            // 定义一些map数据来匹配mustache的模板的数据
            if (dataSources.get(connName) == null) {
                IpuUtility.error(connName + "无法获取数据库连接配置");
            }

            List<Map<String, String>> configs = new ArrayList<Map<String, String>>();
            // Every registered source goes into the template, not only connName; the build below
            // then picks the environment whose id matches connName.
            for (DataSourceEntity dataSource : dataSources.values()) {
                Map<String, String> config = new HashMap<String, String>();
                config.put("name", dataSource.getName());
                config.put("url", dataSource.getUrl());
                config.put("username", dataSource.getUsername());
                config.put("password", dataSource.getPassword());

                configs.add(config);
            }

            Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
            data.put("datasources", configs);

            // The template is loaded from the classpath, relative to the class loader root.
            InputStream in = MybatisUtil.class.getClassLoader().getResourceAsStream(IPU_DATABASE_TEMPLATES);
            String context = null;
            try {
                context = MustacheTemplateEngine.render(in, data);
            } catch (Exception e) {
                IpuUtility.error(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        IpuUtility.error(e);
                    }
                }

            }
            // As in the file-based path, connName chooses the environment among those the rendered
            // XML defines.
            SqlSessionFactory defineSqlSessionFactory = createSqlSessionFactoryBuilder().build(new StringReader(context), connName);
            if (defineSqlSessionFactory.getConfiguration().getEnvironment() == null) {
                IpuUtility.error(connName + "无法获取数据库连接配置");
            }
            defineSqlSessionFactories.put(connName, defineSqlSessionFactory);

            return defineSqlSessionFactories.get(connName);
        }
    }

    /**
     * 自定义数据源。
     *
     * @param connName   connName
     * @param dataSource 数据库连接
     */
    public static synchronized void registerDataSource(String connName, DataSourceEntity dataSource) {
        // Re-registering a name replaces its settings, and dropping the cached dynamic factory
        // makes the next lookup build from them; factories built from the config file are not
        // touched.
        dataSources.put(connName, dataSource);
        //清空原来自定义的
        defineSqlSessionFactories.remove(connName);
    }

    /**
     * 去除注册的数据库连接配置信息
     *
     * @param connName connName
     */
    public static synchronized void unregisterDataSource(String connName) {
        dataSources.remove(connName);
        //清空原来自定义的
        defineSqlSessionFactories.remove(connName);
    }

    /**
     * 获取数据库连接配置文件。
     *
     * @return Map<String, Map<String, String>> 数据库连接配置文件
     * @throws Exception 异常
     */
    public static synchronized Map<String, Map<String, String>> getDataSourceConfig() throws Exception {
        // Registered sources are put after the file entries, so a registered name equal to a
        // file-defined one overwrites that entry in the result.
        Map<String, Map<String, String>> dataSourceConfig = MybatisDataSourceConfig.getInstance(CONFIG_FILE).getDataSourceConfig();
        for (DataSourceEntity dataSource : dataSources.values()) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("url", dataSource.getUrl());
            config.put("username", dataSource.getUsername());
            config.put("password", dataSource.getPassword());
            dataSourceConfig.put(dataSource.getName(), config);
        }

        return dataSourceConfig;
    }

    /**
     * 获取数据库名字集合
     *
     * @return List<String>
     * @throws Exception 异常
     */
    public static synchronized List<String> getDataSourceList() throws Exception {
        // A registered name that also appears in the config file is added again, so the list can
        // hold duplicates.
        List<String> dataSourceList = MybatisDataSourceConfig.getInstance(CONFIG_FILE).getDataSourceList();
        for (DataSourceEntity dataSource : dataSources.values()) {
            dataSourceList.add(dataSource.getName());
        }
        return dataSourceList;
    }

    /**
     * 获取数据库类型
     *
     * @param connName 数据库连接名称
     * @return String 数据库类型
     * @throws Exception 异常
     */
    public static String getDatabaseType(String connName) throws Exception{
        // The merged configuration is rebuilt on each call, so sources registered at runtime are
        // covered too.
        Map<String, Map<String, String>> configs = getDataSourceConfig();
        Map<String, String> config = configs.get(connName);
        if (config == null){
            return null;
        }
        // A jdbcUrl key is preferred; when it is absent, the value under url is used instead.
        String jdbcUrl = config.getOrDefault("jdbcUrl", config.get("url"));
        if (StringUtil.isEmpty(jdbcUrl)){
            return null;
        }

        // Matching is by substring, checked in this order; any other URL is resolved by Druid's
        // JdbcUtils from the URL and the driver class it infers.
        if (jdbcUrl.contains("jdbc:oracle")){
            return "oracle";
        } else if (jdbcUrl.contains("jdbc:mysql")){
            return "mysql";
        } else if (jdbcUrl.contains("jdbc:iotdb")){
            return "iotdb";
        }

        return JdbcUtils.getDbType(jdbcUrl, JdbcUtils.getDriverClassName(jdbcUrl));
    }



    /**
     * 获取活跃的sqlSession的数据库名字。
     *
     * @return String
     */
    public static String getDataSourceName() {
        // Returns null on a thread that has never called takeSqlSessionFactory.
        return dataSourceName.get();
    }
}
