package com.zenrivik.apos;

/**
 * Callback that receives a task's output together with the phone number and question id.
 */
public interface TaskDelegate {
	
	
	void taskResult(String output, String phoneno, String question_id);
}
