package com.zenrivik.apos;

/**
 * Receives the result of a named task together with the topic id it concerns.
 */
public interface TaskVote {
    void taskVoteResult(String taskName, String result, String topic_id);
}
