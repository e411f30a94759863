/*
 * 替身（stand-in）：com.ai.ipu.basic 是厂商自有的库，仓库中无法获取，此处只写出本项目用到的成员。
 * 日志输出到 java.util.logging。
 */
package com.ai.ipu.basic.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志工厂
 */
public class IpuLoggerFactory {

    public static ILogger createLogger(Class<?> clazz) {
        final Logger logger = Logger.getLogger(clazz.getName());
        return new ILogger() {
            @Override
            public void debug(String message) {
                logger.fine(message);
            }

            @Override
            public void error(String message) {
                logger.severe(message);
            }

            @Override
            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }
        };
    }

}
