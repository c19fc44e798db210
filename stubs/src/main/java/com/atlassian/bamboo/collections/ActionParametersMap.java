/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.collections;

import java.util.Map;

/** The posted form: each value is an array of strings, as a form post delivers it. */
public class ActionParametersMap {
    private final Map<String, Object> parameters;

    public ActionParametersMap(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public String getString(String key) {
        Object value = parameters.get(key);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return (String) value;
    }
}
