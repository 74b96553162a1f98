/*
 * Posts to MyApplication.geturl_new() plus the first parameter through ServiceHandler on a
 * background thread. A non-null reply is then passed to the TaskVote delegate with tag
 * "ForumStatus" and the construction-time type; a null reply is dropped.
 */
package com.zenrivik.apos;

import android.os.AsyncTask;

public class VoteAsyncTask extends AsyncTask<String, String, String> {

    private TaskVote delegate = null;
    private String type = null;

    VoteAsyncTask(TaskVote task, String type){
        delegate=task;
        this.type=type;
    }

    @Override
    protected String doInBackground(String... params) {
        ServiceHandler sh = new ServiceHandler();
        String url=MyApplication.geturl_new()+params[0];
        return sh.makeServiceCall(url,ServiceHandler.POST);

    }

    @Override
    protected void onPostExecute(String result) {
        if(result!=null) {
            delegate.taskVoteResult("ForumStatus",result,type);
        }
    }

}
