/*
 * Checks MustacheTemplateEngine.render on a template read from a UTF-8 byte stream: a section over
 * a list repeats once for each element, with that element's fields in scope, and a key with no
 * value renders as empty text.
 */
package com.ai.ipu.database.mustache;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MustacheTemplateEngineTest {

    @Test
    public void rendersAListSectionAndEmptyTextForAMissingValue() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("items", Arrays.asList(Collections.singletonMap("name", "a"), Collections.singletonMap("name", "b")));
        String template = "{{#items}}[{{name}}]{{/items}}<{{missing}}>";
        // The two items render as [a][b]. {{missing}} has no entry in data, so nothing appears
        // between the angle brackets.
        assertEquals("[a][b]<>", MustacheTemplateEngine.render(
                new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8)), data));
    }

}
