/*
 * 替身（stand-in）：com.ai.ipu.basic 是厂商自有的库，仓库中无法获取，此处只写出本项目用到的成员。
 */
package com.ai.ipu.basic.doc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记不生成JavaDoc的类型
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NonJavaDoc {
}
