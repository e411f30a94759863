/*
 * 替身（stand-in）：com.ai.ipu.basic 是厂商自有的库，仓库中无法获取，此处只写出本项目用到的成员。
 */
package com.ai.ipu.basic.util;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 异常工具类：按错误编码抛出异常
 */
public class IpuUtility {

    /**
     * 已注册的错误编码资源文件
     */
    private static final List<String> codeBundles = new CopyOnWriteArrayList<>();

    /**
     * 注册错误编码资源文件
     *
     * @param bundle 资源文件名
     */
    public static void registerCode(String bundle) {
        if (!codeBundles.contains(bundle)) {
            codeBundles.add(bundle);
        }
    }

    public static void errorCode(String code, String[] params) {
        errorCode(RuntimeException.class, code, params);
    }

    public static void errorCode(Class<? extends RuntimeException> clazz, String code) {
        errorCode(clazz, code, new String[0]);
    }

    /**
     * 抛出异常，信息为错误编码及按参数格式化后的编码信息
     *
     * @param clazz  异常类
     * @param code   错误编码
     * @param params 信息参数
     */
    public static void errorCode(Class<? extends RuntimeException> clazz, String code, String[] params) {
        String message = code;
        for (String bundle : codeBundles) {
            ResourceBundle messages = ResourceBundle.getBundle(bundle);
            if (messages.containsKey(code)) {
                message = code + ":" + MessageFormat.format(messages.getString(code), (Object[]) params);
                break;
            }
        }
        RuntimeException e;
        try {
            e = clazz.getConstructor(String.class).newInstance(message);
        } catch (ReflectiveOperationException ex) {
            e = new RuntimeException(message, ex);
        }
        throw e;
    }

    public static void error(String message) {
        throw new RuntimeException(message);
    }

    public static void error(Throwable t) {
        throw new RuntimeException(t.getMessage(), t);
    }

}
