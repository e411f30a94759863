/*
 * 替身（stand-in）：com.ai.ipu.basic 是厂商自有的库，仓库中无法获取，此处只写出本项目用到的成员。
 */
package com.ai.ipu.basic.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 资源文件工具类
 */
public class ResourceBundleUtil {

    /**
     * 加载资源文件，把与key同名的静态String字段设为key的值。
     *
     * @param baseName 资源文件名
     * @param locale   区域
     * @param clazz    接收配置值的类
     * @throws Exception 资源文件不存在或字段无法设置
     */
    public static void initialize(String baseName, Locale locale, Class<?> clazz) throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale, clazz.getClassLoader());
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                    && bundle.containsKey(field.getName())) {
                field.setAccessible(true);
                field.set(null, bundle.getString(field.getName()));
            }
        }
    }

}
