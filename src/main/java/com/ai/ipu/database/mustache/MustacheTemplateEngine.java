/*
 * Renders a Mustache template read from a stream against a data map and returns the rendered text.
 */
package com.ai.ipu.database.mustache;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.util.IpuUtility;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Mustache.Compiler;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * 使用mustache引擎，生成模板数据。
 */
@NonJavaDoc
public class MustacheTemplateEngine {
    /**
     * 编码UTF-8。
     */
    private static final String UTF_8 = "UTF-8";


    /**
     * 渲染成字符串。
     *
     * @param in   配置文件的输入流
     * @param data map对象
     * @return String 渲染之后的字符串
     * @throws Exception 异常
     */
    public static String render(InputStream in, Map<?, ?> data) throws Exception {
        Reader reader = null;
        try {
            Compiler compiler = null;

            // The template bytes are decoded as UTF-8, whatever the platform's default charset.
            reader = new InputStreamReader(in, UTF_8);

            // With this default, a variable missing from the data renders as an empty string
            // instead of failing the render.
            compiler = Mustache.compiler().defaultValue("");

            Template tmpl = compiler.compile(reader);

            String context = tmpl.execute(data);

            return context;
        } finally {
            // Closing the reader also closes the caller's stream; a failure while closing is
            // passed to IpuUtility.error.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    IpuUtility.error(e);
                }
            }
        }
    }

}
