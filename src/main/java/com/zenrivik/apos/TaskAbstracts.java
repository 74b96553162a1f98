/*
 * Callback through which a task hands back its list of Abstract results.
 */
package com.zenrivik.apos;

import java.util.List;

public interface TaskAbstracts {
		void taskVoteResult(List<Abstract> output);

}
