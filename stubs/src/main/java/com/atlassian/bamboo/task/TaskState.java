/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.task;

public enum TaskState {
    SUCCESS,
    FAILED
}
