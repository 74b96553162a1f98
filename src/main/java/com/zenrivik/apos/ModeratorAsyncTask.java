/*
 * Posts a request to the versioned API base plus a path passed as the first execute argument, off
 * the main thread. It then gives the response to the delegate, tagged "ForumStatus", along with
 * the forum type and moderator status it was built with.
 */
package com.zenrivik.apos;

import android.os.AsyncTask;

public class ModeratorAsyncTask extends AsyncTask<String,String,String> {

    private TaskModerator delegate = null;
    private String type="";
    private String moderator_status="";

    ModeratorAsyncTask(TaskModerator taskModerator, String ForumType,String moderator_status)
    {
        this.delegate = taskModerator;
        this.type=ForumType;
        this.moderator_status=moderator_status;
    }

    @Override
    protected String doInBackground(String... params) {
        ServiceHandler 	sh = new ServiceHandler();
        return sh.makeServiceCall(MyApplication.geturl_new()+params[0],ServiceHandler.POST);
    }

    @Override
    protected void onPostExecute(String response) {
        // A null response means the delegate is never called.
        if (response != null)
        {
            delegate.taskModeratorResult("ForumStatus",response,type, moderator_status);
        }
    }
}
