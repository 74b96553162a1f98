package com.zenrivik.apos;

/**
 * Callback that receives moderator output with the forum type and moderator status.
 */
public interface TaskModerator {	
	void taskModeratorResult(String taskName, String result, String forumType, String moderatorStatus);
}
