/*
 * 替身（stand-in）：com.ai.ipu.basic 是厂商自有的库，仓库中无法获取，此处只写出本项目用到的成员。
 */
package com.ai.ipu.basic.log;

/**
 * 日志接口
 */
public interface ILogger {

    void debug(String message);

    void error(String message);

    void error(String message, Throwable t);

}
