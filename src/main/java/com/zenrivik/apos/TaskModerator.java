package com.zenrivik.apos;

/**
 * Callback that receives moderator output with the phone number, forum id and question id.
 */
public interface TaskModerator {	
	void taskModeratorResult(String output, String phoneno, String forumid, String question_id);
}
