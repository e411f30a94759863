/*
 * Reads a MyBatis XML config file and records, for each environment id, the name and value
 * attributes of its dataSource properties. Instances are cached per config file path in a static
 * map, so each file is parsed once and later edits to it are not seen. The getters return fresh
 * copies of the outer map and of the id list, while the inner property maps are shared with the
 * cache.
 */
package com.ai.ipu.database.datasource;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;

/**
 * mybatis配置文件中的数据源配置。
 */
@NonJavaDoc
public class MybatisDataSourceConfig {

    /**
     * Guarded by the synchronized getInstance and keyed by the exact path string passed in.
     */
    private static final Map<String, MybatisDataSourceConfig> instances = new HashMap<>();

    /**
     * 环境id与其dataSource属性的Map集合
     */
    private final Map<String, Map<String, String>> dataSourceConfig = new LinkedHashMap<>();

    private MybatisDataSourceConfig(String configFile) throws IOException {
        try (Reader reader = Resources.getResourceAsReader(configFile)) {
            // Validation is on, and the MyBatis entity resolver supplies the config DTD.
            XPathParser parser = new XPathParser(reader, true, null, new XMLMapperEntityResolver());
            for (XNode environment : parser.evalNodes("/configuration/environments/environment")) {
                Map<String, String> config = new HashMap<>();
                for (XNode property : environment.evalNodes("dataSource/property")) {
                    // A repeated property name keeps the last value.
                    config.put(property.getStringAttribute("name"), property.getStringAttribute("value"));
                }
                // Order follows the file; a duplicate environment id replaces the earlier entry
                // but keeps its first position.
                dataSourceConfig.put(environment.getStringAttribute("id"), config);
            }
        }
    }

    /**
     * 获取配置文件对应的实例
     *
     * @param configFile mybatis配置文件
     * @return MybatisDataSourceConfig
     */
    public static synchronized MybatisDataSourceConfig getInstance(String configFile) throws IOException {
        MybatisDataSourceConfig instance = instances.get(configFile);
        if (instance == null) {
            // If parsing throws, nothing is cached, so the next call tries again.
            instance = new MybatisDataSourceConfig(configFile);
            instances.put(configFile, instance);
        }
        return instance;
    }

    /**
     * 获取数据源配置，返回新的集合
     *
     * @return Map<String, Map<String, String>> 环境id与其dataSource属性
     */
    public Map<String, Map<String, String>> getDataSourceConfig() {
        return new LinkedHashMap<>(dataSourceConfig);
    }

    /**
     * 获取数据源名称，返回新的集合
     *
     * @return List<String> 环境id列表
     */
    public List<String> getDataSourceList() {
        return new ArrayList<>(dataSourceConfig.keySet());
    }

}
