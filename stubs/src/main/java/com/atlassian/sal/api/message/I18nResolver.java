/* Stand-in for the Atlassian plug-in API: only the members this project and the stubs runner use. */
package com.atlassian.sal.api.message;

public interface I18nResolver {
    String getText(String key);
}
