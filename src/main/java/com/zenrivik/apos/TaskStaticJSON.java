/*
 * Callback receiving a task's output string, a JSON string and an id.
 */
package com.zenrivik.apos;

public interface TaskStaticJSON {

	void taskStaticJSONResult(String output, String json, String id);
}
