/*
 * Exercises the forum screens under Robolectric against a SocietyServer started fresh for each
 * test: category list, paged topic list, new topics and replies with gallery or camera images,
 * reply list with images, follow, votes, moderation and the image viewer. Each test logs a user in
 * through logIn, drives an activity or fragment through its views, then checks either the views or
 * the server's answers fetched with call. Because network work finishes off the main thread,
 * checks on loaded data go through TestSupport.waitFor. MyApplication.url_new is the shared switch
 * that points the app at the live server or at a dead address from unreachable.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stub.server.SocietyServer;

/** The forum: categories, topics, new posts with images, replies, follow, votes, moderation, image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {

    /**
     * Started before and stopped after every test, so data written by one test is not seen by the
     * next.
     */
    private SocietyServer server;
    /**
     * Built only so its setup runs first; the tests use it as the fragment host and as the source
     * of started activities in the category test.
     */
    private MainActivity main;

    /** The app starts as the launcher starts it; MainActivity makes the image caches the forum uses. */
    @Before
    public void startServerAndApp() {
        // The server must be up before url_new is read and before MainActivity is built, since the
        // app's requests go to whatever url_new holds at the time they are made.
        server = SocietyServer.start();
        MyApplication.url_new = server.baseUrl();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the activities MainActivity starts during setup, so getNextStartedActivity in a
        // test returns only what that test's own clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * MyApplication fields set by logIn are static and outlive the activity, so this runs after
     * every test, passing or failing.
     */
    @After
    public void stopServer() {
        server.stop();
        TestSupport.logOut();
    }

    /**
     * Writes the same identity twice, into the MyPref preferences and the MyApplication statics,
     * because screens may read either. commit writes synchronously, so an activity built on the
     * next line already sees the user.
     */
    private static void logIn(int userId, String name, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putInt("UserId", userId).putString("Name", name).putString("email", email).putInt("is_beta_user", 0).commit();
        MyApplication.UserId = userId;
        MyApplication.Name = name;
        MyApplication.email = email;
    }

    /** A call to the stand-in server as the app makes it: a POST with form fields. */
    private String call(String path, String... keyValues) {
        // keyValues is read as key, value, key, value; an odd count makes keyValues[i + 1] run
        // past the end and throw ArrayIndexOutOfBoundsException.
        List<NameValuePair> form = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) form.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        // Goes through the app's own ServiceHandler, so the server sees the same request shape as
        // from the screens; a path may also carry a query string, as the moderation call in the
        // stale-row test does.
        return new ServiceHandler().makeServiceCallNew(server.baseUrl() + "0/" + path, 2, form);
    }

    private static void scrollToEnd(ListView list) {
        // An empty list gives getCount() - 1 = -1. Idling the main looper lets the list lay out at
        // the new position before any scroll listener looks at which rows are visible.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // reportScrollStateChange is a non-public AbsListView method, called by reflection because
        // no real finger fling happens under Robolectric. Going from FLING to IDLE gives any
        // OnScrollListener the same state change a real scroll would end with.
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
    }

    /** What a gallery hands back: the content Uri of a picture of the given size. */
    private static Intent galleryPick(String name, int width, int height) {
        // Gives each test picture its own Uri, so size hints for different picks do not overwrite
        // each other.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // ShadowBitmapFactory reports these dimensions when this Uri is decoded, so no real image
        // file is needed.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        return new Intent().setData(uri);
    }

    /** ReplyActivity as TopicsActivity.moveToTopic starts it for a row of the topics list. */
    private static ReplyActivity openTopic(JSONObject row) throws Exception {
        // getString also turns numeric JSON values into text, so a vote of 1 arrives as the extra
        // "1"; the same holds for every extra copied below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class);
        for (String key : new String[]{"title", "is_following", "moderator_status", "can_moderate", "upvote_count",
                "downvote_count", "vote"}) {
            intent.putExtra(key, row.getString(key));
        }
        // The server field topic_id is passed under the extra name topicId, the only key renamed
        // on the way.
        intent.putExtra("topicId", row.getString("topic_id"));
        return Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
    }

    /** The address of a stand-in server that has stopped: every request to it fails. */
    private static String unreachable() {
        // Starting and stopping a server gives an address in the right form whose port no longer
        // answers, so each request fails at connect rather than with an HTTP error.
        SocietyServer gone = SocietyServer.start();
        gone.stop();
        return gone.baseUrl();
    }

    private String fileUrl(String name) {
        // Derives the file host from the API base; if the base holds no "/api/v1/" segment,
        // replace changes nothing and the name is appended to the API base itself.
        return server.baseUrl().replace("/api/v1/", "/files/") + name;
    }

    /**
     * Looks the topic up as the given user, since fields such as is_following, vote and
     * unread_reply_count depend on who asks. Returns null when the topic is absent, so a caller's
     * getInt then throws NullPointerException.
     */
    private JSONObject topicRow(String catId, int userId, int topicId) throws Exception {
        JSONArray topics = new JSONArray(call("forum/topics/" + catId + "/" + userId));
        for (int i = 0; i < topics.length(); i++) {
            if (topics.getJSONObject(i).getInt("topic_id") == topicId) return topics.getJSONObject(i);
        }
        return null;
    }

    private static void waitForToast(String text) {
        // Compares with the latest toast only, so an earlier toast with the same text could
        // satisfy the wait; a null latest toast never matches.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The tests use action type "1" with a catId for a new topic and "2" with a topicId for a
     * reply. The title extra is always set, even for a new topic whose title field the user fills
     * in.
     */
    private static NewActivity newPost(String actionType, String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewActivity.class)
                .putExtra("action_type", actionType).putExtra(key, id).putExtra("title", "Toric IOL alignment without a marker?");
        return Robolectric.buildActivity(NewActivity.class, intent).setup().get();
    }

    private static void submit(NewActivity post, String title, String description) {
        ((TextView) post.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) post.findViewById(R.id.txtNew)).setText(description);
        // Setting the title for a reply is harmless: the field is hidden there but still accepts
        // text.
        post.findViewById(R.id.btnNewSubmit).performClick();
    }

    @Test
    public void forumFragmentListsCategoriesWithModeratorsAndIcons() {
        // User 1101 is the member in most tests; 1105 is the user whose views show the
        // moderator-only parts.
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        ForumFragment forum = new ForumFragment();
        Bundle data = new Bundle();
        // idx is set to 3, the argument the tests always give this fragment.
        data.putInt("idx", 3);
        forum.setArguments(data);
        main.getFragmentManager().beginTransaction().replace(R.id.llContent, forum).commit();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = forum.getView().findViewById(R.id.homeListView);
        // Four rows are expected, so the test waits for the whole list rather than any first
        // answer.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Cataract & Refractive", text(row, R.id.txtcat));
        assertEquals("Dr. Vikram Salunke", text(row, R.id.txtmoderators));
        assertEquals("No unread items in last 7 days.", text(row, R.id.txtunreadcount));
        // The icon loads after the row is first drawn, so the test waits for the catImagecache
        // entry keyed by its file URL and then builds the row again to read the cached bitmap, 320
        // pixels wide.
        TestSupport.waitFor(() -> MyApplication.catImagecache.get(fileUrl("forum_cat_1.png")) != null);
        ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.img);
        assertEquals(320, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        shadowOf(list).performItemClick(1);
        // Comes from main because the fragment starts TopicsActivity through its host activity;
        // CatId arrives as the text "1", not an int.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("CatId"));
    }

    @Test
    public void forumFragmentClosesItsWaitDialogWhenTheCategoriesRequestFails() {
        // The request fails at connect, so this checks the error path closes the wait dialog
        // instead of leaving it up.
        MyApplication.url_new = unreachable();
        ForumFragment forum = new ForumFragment();
        Bundle data = new Bundle();
        data.putInt("idx", 3);
        forum.setArguments(data);
        main.getFragmentManager().beginTransaction().replace(R.id.llContent, forum).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // Taken right after the fragment is committed, so the dialog read is the one the load
        // opened.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !wait.isShowing());
    }

    @Test
    public void topicsComeFiftyAPageAndMoreOnScrollAndAFailedPageComesAgain() {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        // 51 topics in category 3 make exactly one full page of 50 plus a one-topic second page.
        for (int i = 1; i <= 51; i++) {
            call("forum/topic", "title", "Question " + i, "description", "Text " + i, "user_id", "1101", "category_id", "3");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsActivity.class)
                .putExtra("CatId", "3").putExtra("cat_name", "General");
        TopicsActivity topics = Robolectric.buildActivity(TopicsActivity.class, intent).setup().get();
        ListView list = topics.findViewById(R.id.homeListView);
        // The first page stops at 50 rows although 51 topics exist.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 50);
        assertEquals("General", topics.getTitle().toString());

        // A page that fails is dropped and asked for again at the next scroll.
        MyApplication.url_new = unreachable();
        // The second page is requested while the server address is dead; the row count stays at 50
        // and the error toast is shown once the wait dialog closes.
        scrollToEnd(list);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !failed.isShowing());
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("We are unable to load the topics, may be due to poor or lost internet connectivity. Please try after some time.",
                ShadowToast.getTextOfLatestToast());

        MyApplication.url_new = server.baseUrl();
        // With the address restored, the next scroll asks again for the page that failed, and the
        // 51st row arrives.
        scrollToEnd(list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 51);
        // The third page is empty. Its request still opens a wait dialog, which closes with
        // nothing added.
        scrollToEnd(list);
        AlertDialog lastPage = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !lastPage.isShowing());
        // After the empty page, a further scroll opens no new dialog (the latest is still the same
        // one), so no more pages are asked for and the count stays at 51.
        scrollToEnd(list);
        assertSame(lastPage, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(51, list.getAdapter().getCount());
    }

    @Test
    public void returningToTopicsAfterTheOnlyTopicWasRejectedLeavesNoStaleRow() {
        // User 1104 sees exactly one topic in category 1, so rejecting it leaves the list empty.
        logIn(1104, "Dr. Farah Qureshi", "farah.qureshi@example.org");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsActivity.class)
                .putExtra("CatId", "1").putExtra("cat_name", "Cataract & Refractive");
        ActivityController<TopicsActivity> topics = Robolectric.buildActivity(TopicsActivity.class, intent).setup();
        ListView list = topics.get().findViewById(R.id.homeListView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getChildCount());

        // Sets topic 1 to moderator_status 0 straight on the server, outside the screen, so only
        // the reload on resume can notice it.
        call("forum/topics/moderator/status/update?topic_id=1&user_id=1105&moderator_status=0");
        // pause then resume makes the activity reload its list, which shows a wait dialog.
        topics.pause().resume();
        AlertDialog reload = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !reload.isShowing());
        // Checks the list's child views, not the adapter count, so a row left on screen from
        // before the reload would fail the test.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void topicsNeedALogInThenOpenATopicOrANewTopic() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsActivity.class)
                .putExtra("CatId", "1").putExtra("cat_name", "Cataract & Refractive");
        // Built with no login; the refusal toast is shown during setup.
        TopicsActivity guest = Robolectric.buildActivity(TopicsActivity.class, intent).setup().get();
        assertEquals("You should be logged in to use discussion forum. Go to Settings tab and login.",
                ShadowToast.getTextOfLatestToast());
        guest.findViewById(R.id.btnNewTopic).performClick();
        assertEquals("You should be logged in to post a new topic. Go to Settings tab and login.",
                ShadowToast.getTextOfLatestToast());
        // The new-topic button for a guest only shows a toast and starts no activity.
        assertNull(shadowOf(guest).getNextStartedActivity());

        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        TopicsActivity topics = Robolectric.buildActivity(TopicsActivity.class, intent).setup().get();
        ListView list = topics.findViewById(R.id.homeListView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Starred", text(row, R.id.lblSection));
        // The author label joins the topic number and the author name with "  -  ".
        assertEquals("#1  -  Dr. Nisha Varghese", text(row, R.id.lblAuthor));
        // The row's own click starts ReplyActivity, carrying the row fields as strings, such as
        // is_following "1" and can_moderate "0" for this user.
        row.performClick();
        Intent open = shadowOf(topics).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("topicId"));
        assertEquals("1", open.getStringExtra("is_following"));
        assertEquals("0", open.getStringExtra("can_moderate"));

        topics.findViewById(R.id.btnNewTopic).performClick();
        Intent create = shadowOf(topics).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), create.getComponent().getClassName());
        // A new topic is requested with action_type "1" and the category in catId, the same pair
        // newPost uses.
        assertEquals("1", create.getStringExtra("action_type"));
        assertEquals("1", create.getStringExtra("catId"));
    }

    @Test
    public void newTopicWithAnImageIsPostedForApproval() throws Exception {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        NewActivity post = newPost("1", "catId", "1");
        // The clip button starts an activity for a result; any returned Intent whose data is an
        // image Uri is accepted here.
        post.findViewById(R.id.clip_button).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
        // A 1500 by 900 picture is picked; the upload check below shows how it is resized.
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, galleryPick("51", 1500, 900));
        HorizontalListView strip = post.findViewById(R.id.listview);
        // The strip's first child is the container of picked-image cells, so its child count is
        // the number of pictures.
        assertEquals(1, ((ViewGroup) strip.getChildAt(0)).getChildCount());

        submit(post, "Pupil size & toric marks", "Does a small pupil change how you mark?");
        // The activity finishes at once on submit, while the upload goes on, so the approval toast
        // is awaited and not checked right away.
        assertTrue(post.isFinishing());
        waitForToast("Your post has been sent for approval by the moderators.");

        JSONArray topics = new JSONArray(call("forum/topics/1/1105"));
        JSONObject topic = topics.getJSONObject(0);
        // The title was sent with "&" and the server holds "and", so the ampersand is rewritten
        // before it is stored.
        assertEquals("Pupil size and toric marks", topic.getString("title"));
        // Read as user 1105: a topic still waiting for approval reports moderator_status as the
        // text null.
        assertEquals("null", topic.getString("moderator_status"));
        // The description becomes the first reply of the new topic, and the picture is attached to
        // that reply.
        JSONObject first = new JSONArray(call("forum/replies/" + topic.getString("topic_id") + "/1105")).getJSONObject(0);
        assertEquals("Does a small pupil change how you mark?", first.getString("reply"));
        String url = first.getJSONArray("files").getJSONObject(0).getString("url");
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
        // 1500 by 900 arrives as 1000 by 600: the width is capped at 1000 and the height keeps the
        // ratio, 900 × 1000 / 1500 = 600.
        assertEquals(1000, uploaded.getWidth());
        assertEquals(600, uploaded.getHeight());
    }

    @Test
    public void newPostsNeedATitleAndADescriptionOfAtMost5000Characters() {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        NewActivity topic = newPost("1", "catId", "1");
        // A title of one space counts as empty, so blanks are trimmed before the check.
        submit(topic, " ", "Some text");
        assertEquals("Title is mandatory.", ShadowToast.getTextOfLatestToast());
        // 5001 characters is rejected with the description message; the limit check passes 5000,
        // as the reply below shows.
        submit(topic, "A title", new String(new char[5001]).replace('\0', 'x'));
        assertEquals("Description is mandatory. Also ensure it is < 5000 characters.", ShadowToast.getTextOfLatestToast());
        assertFalse(topic.isFinishing());

        NewActivity reply = newPost("2", "topicId", "1");
        // For a reply the title field is hidden, and only the description is checked.
        assertEquals(View.GONE, reply.findViewById(R.id.txtTitle).getVisibility());
        // Two spaces count as an empty description, like the blank title above.
        submit(reply, "", "  ");
        assertEquals("Description is mandatory. Also ensure it is < 5000 characters.", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        String longest = new String(new char[5000]).replace('\0', 'y');
        submit(reply, "", longest);
        assertTrue(reply.isFinishing());
        // Exactly 5000 characters is accepted, and the whole text reaches the server unchanged.
        TestSupport.waitFor(() -> call("forum/replies/1/1101").contains(longest));
    }

    @Test
    public void aReplyCarriesAPhotoFromTheCamera() throws Exception {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        NewActivity reply = newPost("2", "topicId", "1");
        reply.findViewById(R.id.camera_button).performClick();
        Intent cancelled = shadowOf(reply).getNextStartedActivityForResult().intent;
        // A cancelled camera result must add nothing, since the later reply carries exactly one
        // file.
        shadowOf(reply).receiveResult(cancelled, Activity.RESULT_CANCELED, new Intent());
        reply.findViewById(R.id.camera_button).performClick();
        Intent camera = shadowOf(reply).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The camera result carries the picture as a Bitmap in the data extra, not as a Uri.
        shadowOf(reply).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        submit(reply, "", "Here is how I mark at the slit lamp.");
        waitForToast("Your reply has been posted.  The post will appear in the thread after the moderator's approval");

        JSONArray replies = new JSONArray(call("forum/replies/1/1105"));
        // Read as user 1105; the new reply is the last entry in the list.
        JSONObject posted = replies.getJSONObject(replies.length() - 1);
        assertEquals("Here is how I mark at the slit lamp.", posted.getString("reply"));
        assertEquals("Dr. Nisha Varghese", posted.getString("reply_by"));
        assertEquals(1, posted.getJSONArray("files").length());
        String url = posted.getJSONArray("files").getJSONObject(0).getString("url");
        // 160 pixels is under the 1000 cap, so the camera picture is uploaded at its own width.
        assertEquals(160, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
    }

    @Test
    public void repliesShowWithTheirImagesAndAreMarkedRead() throws Exception {
        logIn(1105, "Dr. Vikram Salunke", "vikram.salunke@example.org");
        // Before opening, user 1105 has three unread replies on topic 1.
        assertEquals(3, topicRow("1", 1105, 1).getInt("unread_reply_count"));
        ReplyActivity replies = openTopic(topicRow("1", 1105, 1));
        ListView list = replies.findViewById(R.id.replyListView);
        // The list shows the topic itself at row 0 and its replies after it, four rows in all for
        // user 1105.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("#1 replies", replies.getTitle().toString());

        // Waits for the first reply's picture to be cached under its file URL before reading any
        // cell.
        TestSupport.waitFor(() -> MyApplication.Imagecache.get(fileUrl("forum_photo_1.png")) != null);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Dr. Nisha Varghese", text(first, R.id.lblAuthor));
        HorizontalListView strip = first.findViewById(R.id.listview1);
        // The strip fills its cells after layout, so the test waits for a cell to exist before
        // reading it.
        TestSupport.waitFor(() -> strip.getChildCount() > 0 && ((ViewGroup) strip.getChildAt(0)).getChildCount() == 1);
        View cell = ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        ImageView image = cell.findViewById(R.id.image);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Loading the replies is enough to mark them read: the count drops from 3 to 0 without any
        // other action.
        assertEquals(0, topicRow("1", 1105, 1).getInt("unread_reply_count"));

        cell.performClick();
        // The cell click starts ImageViewActivity for a result; that Intent is used to build the
        // viewer by hand.
        Intent view = shadowOf(replies).getNextStartedActivityForResult().intent;
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // The delete button is hidden in the viewer for a picture on a posted reply.
        assertEquals(View.GONE, viewer.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void followAndVotesReachTheServerAndCountsChangeByThePreviousVote() throws Exception {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        ReplyActivity replies = openTopic(topicRow("1", 1101, 1));
        ListView list = replies.findViewById(R.id.replyListView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        replies.findViewById(R.id.btnFollow).performClick();
        // Topic 1 starts as followed by user 1101, so one click turns following off.
        waitForToast("You are not following this topic any more.");
        assertEquals(0, topicRow("1", 1101, 1).getInt("is_following"));

        View topic = list.getAdapter().getView(0, null, list);
        // Row 0 is the topic. Its up count goes 1 to 2 on an up vote; a down vote then gives up 1
        // and down 1, so the earlier up vote is taken back rather than both being counted.
        assertEquals("1", text(topic, R.id.btnVoteUp));
        topic.findViewById(R.id.btnVoteUp).performClick();
        topic = list.getAdapter().getView(0, null, list);
        assertEquals("2", text(topic, R.id.btnVoteUp));
        topic.findViewById(R.id.btnVoteDown).performClick();
        topic = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(topic, R.id.btnVoteUp));
        assertEquals("1", text(topic, R.id.btnVoteDown));

        // Row 2 is a reply that starts with up 1 from this user's own up vote: voting down gives
        // up 0 and down 1.
        View reply = list.getAdapter().getView(2, null, list);
        assertEquals("1", text(reply, R.id.btnVoteUp));
        reply.findViewById(R.id.btnVoteDown).performClick();
        reply = list.getAdapter().getView(2, null, list);
        assertEquals("0", text(reply, R.id.btnVoteUp));
        assertEquals("1", text(reply, R.id.btnVoteDown));

        TestSupport.waitFor(() -> {
            try {
                JSONObject t = topicRow("1", 1101, 1);
                // Index 1 in the server's reply list is list row 2, since the list puts the topic
                // at row 0.
                JSONObject r = new JSONArray(call("forum/replies/1/1101")).getJSONObject(1);
                // Both objects must end with vote -1 and the counts the screen showed, so the
                // screen and the server agree.
                return t.getInt("vote") == -1 && t.getInt("upvote_count") == 1 && t.getInt("downvote_count") == 1
                        && r.getInt("vote") == -1 && r.getInt("upvote_count") == 0 && r.getInt("downvote_count") == 1;
            } catch (Exception e) {
                // Wraps checked JSON exceptions so the lambda can throw them and fail the test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void onlyAModeratorApprovesOrRejectsPendingPosts() throws Exception {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        ReplyActivity member = openTopic(topicRow("1", 1101, 1));
        ListView memberList = member.findViewById(R.id.replyListView);
        TestSupport.waitFor(() -> memberList.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // For member 1101 the approve button is gone on all three rows, the topic and both
            // replies.
            assertEquals(View.GONE, memberList.getAdapter().getView(i, null, memberList).findViewById(R.id.btnApprove).getVisibility());
        }

        logIn(1105, "Dr. Vikram Salunke", "vikram.salunke@example.org");
        ReplyActivity moderator = openTopic(topicRow("1", 1105, 1));
        ListView list = moderator.findViewById(R.id.replyListView);
        // User 1105 sees a fourth row, the pending reply that member 1101 does not see.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        View pending = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.btnApprove).getVisibility());
        pending.findViewById(R.id.btnApprove).performClick();
        // Once approved, the row gets the vote buttons that pending rows lack.
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.btnVoteUp).getVisibility());

        ReplyActivity newTopic = openTopic(topicRow("1", 1105, 2));
        ListView topicList = newTopic.findViewById(R.id.replyListView);
        TestSupport.waitFor(() -> topicList.getAdapter().getCount() == 2);
        // Row 0 of topic 2 is the topic itself, so rejecting it rejects the whole topic.
        topicList.getAdapter().getView(0, null, topicList).findViewById(R.id.btnReject).performClick();

        TestSupport.waitFor(() -> {
            try {
                // The approved reply now shows to member 1101 as a third entry, and user 1102 sees
                // topic 2 with moderator_status "0".
                return new JSONArray(call("forum/replies/1/1101")).length() == 3
                        && topicRow("1", 1102, 2).getString("moderator_status").equals("0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void imageViewerShowsANewPostImageAndDeletesIt() {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        NewActivity post = newPost("1", "catId", "1");
        post.findViewById(R.id.clip_button).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                galleryPick("61", 800, 500));
        post.findViewById(R.id.clip_button).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                galleryPick("62", 400, 300));
        ViewGroup strip = (ViewGroup) ((HorizontalListView) post.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(2, strip.getChildCount());

        // The first cell holds the later pick: the viewer shows the 400-pixel picture.
        strip.getChildAt(0).performClick();
        Intent view = shadowOf(post).getNextStartedActivityForResult().intent;
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        viewer.findViewById(R.id.btnDelete).performClick();
        assertTrue(viewer.isFinishing());
        // The viewer's result is handed to the post by hand, just as the system would return it
        // when the viewer finishes.
        shadowOf(post).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        strip = (ViewGroup) ((HorizontalListView) post.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(1, strip.getChildCount());
        Bitmap kept = ((BitmapDrawable) ((ImageView) strip.getChildAt(0).findViewById(R.id.image)).getDrawable()).getBitmap();
        // The deleted cell was the 400-pixel one, so the one cell left shows the 800-pixel
        // picture.
        assertEquals(800, kept.getWidth());
    }
}
