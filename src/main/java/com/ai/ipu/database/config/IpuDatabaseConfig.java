/*
 * Loads database settings at class initialization from two resource bundles under the zh_CN
 * locale: a packaged default first, then an optional user bundle applied afterwards. Static
 * getters expose the uppercase-support and column-check settings as strings.
 */
package com.ai.ipu.database.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.ResourceBundleUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.util.Locale;

/**
 * 配置信息
 */
@NonJavaDoc
public class IpuDatabaseConfig {
    protected static final transient ILogger log = IpuLoggerFactory.createLogger(IpuDatabaseConfig.class);
    // 默认的配置文件
    final static String DEFAULT_IPU_DATABASE_CONFIG = "com/ai/ipu/database/config/ipu-database";
    final static String DEFINE_IPU_DATABASE_CONFIG = "ipu-database";
    // 支持大写
    private static String UPPERCASE_SUPPORT;
    // 字段检查
    private static String COLUMN_CHECK;

    static {
        // A failure here is logged as an error but does not stop class loading, so the user bundle
        // is still tried.
        try {
            ResourceBundleUtil.initialize(DEFAULT_IPU_DATABASE_CONFIG, new Locale("zh", "CN"),
                    IpuDatabaseConfig.class);
        } catch (Exception e) {
            log.error("加载默认的配置文件出错：" + e.getMessage());
        }
        // 加载自定义的配置参数，覆盖默认参数
        try {
            ResourceBundleUtil.initialize(DEFINE_IPU_DATABASE_CONFIG, new Locale("zh", "CN"),
                    IpuDatabaseConfig.class);
        } catch (Exception e) {
            // Logged only at debug level because the user bundle is optional.
            log.debug("没有指定ipu-database的自定义配置文件");
        }
    }

    public static String getUppercaseSupport() {
        return UPPERCASE_SUPPORT;
    }

    public static String getColumnCheck() {
        return COLUMN_CHECK;
    }

}
