package com.zenrivik.apos;

/**
 * Receives the result of a named task together with the type of item (topic or reply) it concerns.
 */
public interface TaskVote {
    void taskVoteResult(String taskName, String result, String type);
}
