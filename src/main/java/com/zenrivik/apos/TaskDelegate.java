package com.zenrivik.apos;

/**
 * Callback that receives a task's type together with its result and an extra value.
 */
public interface TaskDelegate {
	
	
	void taskResult(String type, String result, String extra);
}
