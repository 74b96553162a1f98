/*
 * Shows the signed-in user's profile. onCreate sets up a sliding side menu, finds the field views
 * and shows a round placeholder picture. It then fills MyApplication's static profile fields from
 * the "MyPref" preferences and displays them. When the network is up, it also starts a GetProfile
 * request; taskResult copies the JSON reply into MyApplication and the preferences, then either
 * starts a picture download or deletes the cached Profile.jpg. taskStaticImageResult writes the
 * downloaded bitmap to external storage, and setdata redraws from the static fields and that file
 * each time. isOnline must run before loaddata, because loaddata and both callbacks read the flag
 * it sets.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class ViewProfileActivity extends Activity implements TaskDelegate, TaskStaticImage {

    /**
     * Each view is filled by setdata from the MyApplication field of the same name, or shows a
     * dash when that field is empty.
     */
    TextView membership_no, name, dob, mobile, address, state, country, email, delegate_no, city, pincode;

    /**
     * Only taskResult writes through this editor, and nothing it puts reaches the preferences
     * until its commit call.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);
        // The builder must exist before loaddata runs, because loaddata builds the wait dialog
        // from it.
        builder = new AlertDialog.Builder(this);
        setTitle("My Profile");
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        // Name of the cached profile picture inside path. setdata reads this file, taskResult
        // deletes it and StoreImageFile writes it.
        fileName = "Profile.jpg";

        // path ends with a separator, so path + fileName forms the full file path with no further
        // joining.
        path = Environment.getExternalStorageDirectory()
                + File.separator + MyApplication.app_folder + File.separator;

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);
        // The menu items come from SliderMenuData; the same list is passed to MovePage when an
        // item is tapped.
        iconlst = new SliderMenuData().GetSliderMenuData();
        adapter = new CustomSliderMenuListAdapter(this, iconlst);
        mMenuList.setAdapter(adapter);
        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(200);

        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view1, int position, long id) {

                // MovePage is given the whole item list, the tapped position and this activity.
                // The pane closes 100 ms later through a Handler post, not at once.
                new SliderMenuData().MovePage(iconlst, position, ViewProfileActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });


        membership_no = (TextView) findViewById(R.id.membership_no);

        name = (TextView) findViewById(R.id.name);

        dob = (TextView) findViewById(R.id.dob);

        email = (TextView) findViewById(R.id.email);

        mobile = (TextView) findViewById(R.id.mobile);

        address = (TextView) findViewById(R.id.address);

        city = (TextView) findViewById(R.id.city);

        pincode = (TextView) findViewById(R.id.pincode);

        state = (TextView) findViewById(R.id.state);

        country = (TextView) findViewById(R.id.country);

        delegate_no = (TextView) findViewById(R.id.delegate_no);

        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        // A circular placeholder is shown first. setdata, which onCreate calls further down,
        // replaces it with the cached picture when that file exists.
        Bitmap brandImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.undefined);
        RoundedBitmapDrawable brandImageDr = RoundedBitmapDrawableFactory.create(getResources(), brandImage);
        brandImageDr.setCircular(true);
        // With DST_OVER, the bitmap is drawn over the accent colour, so its transparent pixels
        // show the accent colour.
        brandImageDr.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.DST_OVER);
        ivProfile.setImageDrawable(brandImageDr);


        // The order matters. isOnline sets the global flag, the cache fills the static fields,
        // setdata shows them at once, and loaddata then either asks the server or, when offline,
        // calls setdata again.
        isOnline();
        loadDataFromLocal();
        setdata();
        loaddata();
    }
    /**
     * Keeps the home icon turned 90 degrees while the menu pane is open and back at 0 when it
     * closes; sliding itself changes nothing.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float v) {

        }

        @Override
        public void onPanelOpened(View view) {
            appImage.animate().rotation(90);
        }

        @Override
        public void onPanelClosed(View view) {
            appImage.animate().rotation(0);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button toggles the pane and sets the same rotation the listener sets. Every
        // item, home included, then falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (mSlidingPanel.isOpen()) {
                appImage.animate().rotation(0);
                mSlidingPanel.closePane();

            } else {
                appImage.animate().rotation(90);
                mSlidingPanel.openPane();
            }
        }

        return super.onOptionsItemSelected(item);
    }


    MySlidingPanelLayout mSlidingPanel;

    ArrayList<IconData> iconlst = new ArrayList<>();
    CustomSliderMenuListAdapter adapter;
    ListView mMenuList;
    private ActionBar actionBar;
    TextView TitleText;
    ImageView ivProfile, appImage;

    /**
     * Runs only when a non-empty "email" is cached; otherwise the MyApplication fields keep
     * whatever values they already hold. Missing string keys come back as null, and a missing
     * UserId comes back as 0.
     */
    private void loadDataFromLocal() {
        if (!pref.getString("email", "").isEmpty()) {
            try {
                MyApplication.UserId = pref.getInt("UserId", 0);
                MyApplication.Name = pref.getString("Name", null);
                MyApplication.DOB = pref.getString("DOB", null);
                MyApplication.email = pref.getString("email", null);
                MyApplication.mobile = pref.getString("mobile", null);
                MyApplication.membership_no = pref.getString("membership_no", null);
                MyApplication.address = pref.getString("address", null);
                MyApplication.city = pref.getString("city", null);
                MyApplication.pincode = pref.getString("pincode", null);
                MyApplication.state = pref.getString("state", null);
                MyApplication.country = pref.getString("country", null);
                MyApplication.delegate_no = pref.getString("delegate_no", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When the online flag is set, this shows a cancelable wait dialog and starts AsyncTaskProfile
     * with the tag "GetProfile" that taskResult checks for. Offline, it only redraws from the
     * static fields. Any exception is logged and nothing else happens.
     */
    private void loaddata() {
        try {
            if (MyApplication.isOnline == true) {
                // The dialog stays up until taskResult or onDestroy dismisses it; being
                // cancelable lets the user close it meanwhile.
                builder.setMessage("Please wait...");
                builder.setCancelable(true);
                dlg = builder.create();
                dlg.show();
                // The query string is relative. For example, api_key "k" and UserId 42 give
                // "GetProfile?APIKey=k&user_id=42".
                String url = "GetProfile?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();
                // The multipart entity is created empty and handed to the task as is.
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);

                AsyncTaskProfile cateRequest = new AsyncTaskProfile(pref, this,
                        reqEntity, "GetProfile");
                cateRequest.execute(url, null);
            } else {
                setdata();
            }
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
    }

    /**
     * Stays null until loaddata's online branch creates it, which is why onDestroy tests it for
     * null.
     */
    AlertDialog dlg;

    /**
     * A profile request still running when the screen goes (e.g. on rotation) leaves no dialog on
     * the gone window, and its late result finds the dialog already closed.
     */
    @Override
    protected void onDestroy() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Draws the cached picture when path + fileName exists and the placeholder otherwise, then
     * sets every text view. An exception anywhere stops the rest, so views after the failing field
     * keep their earlier text.
     */
    private void setdata() {
        try {
            File file = new File(path + fileName);
            if (file.exists()) {
                Bitmap bmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                RoundedBitmapDrawable brandImageDr = RoundedBitmapDrawableFactory.create(getResources(), bmap);
                brandImageDr.setCircular(true);
                brandImageDr.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.DST_OVER);
                ivProfile.setImageDrawable(brandImageDr);

            } else {
                Bitmap brandImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.undefined);
                RoundedBitmapDrawable brandImageDr = RoundedBitmapDrawableFactory.create(getResources(), brandImage);
                brandImageDr.setCircular(true);
                brandImageDr.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.DST_OVER);
                ivProfile.setImageDrawable(brandImageDr);
            }

            // An empty value shows a dash. For example, membership_no "" displays " - ". The first
            // five fields use " - " with spaces; the rest use "-".
            if(!MyApplication.membership_no.isEmpty())
            {
                membership_no.setText(MyApplication.membership_no);
            }
            else
            {
                membership_no.setText(" - ");
            }

            if(!MyApplication.Name.isEmpty())
            {
                name.setText(MyApplication.Name);
            }
            else
            {
                name.setText(" - ");
            }

            if(!MyApplication.DOB.isEmpty())
            {
                dob.setText(MyApplication.DOB);
            }
            else
            {
                dob.setText(" - ");
            }

            if(!MyApplication.email.isEmpty())
            {
                email.setText(MyApplication.email);
            }
            else
            {
                email.setText(" - ");
            }

            if(!MyApplication.mobile.isEmpty())
            {
                mobile.setText(MyApplication.mobile);
            }
            else
            {
                mobile.setText(" - ");
            }

            if(!MyApplication.address.isEmpty())
            {
                address.setText(MyApplication.address);
            }
            else
            {
                address.setText("-");
            }

            if(!MyApplication.city.isEmpty())
            {
                city.setText(MyApplication.city);
            }
            else
            {
                city.setText("-");
            }

            if(!MyApplication.pincode.isEmpty())
            {
                pincode.setText(MyApplication.pincode);
            }
            else
            {
                pincode.setText("-");
            }

            // state, country and delegate_no also treat the literal text "null" as empty, which is
            // what org.json's getString returns for a JSON null. For example, state "null"
            // displays "-".
            if(!MyApplication.state.isEmpty() && !"null".equals(MyApplication.state))
            {
                state.setText(MyApplication.state);
            }
            else
            {
                state.setText("-");
            }
            if(!MyApplication.country.isEmpty() && !"null".equals(MyApplication.country))
            {
                country.setText(MyApplication.country);
            }
            else
            {
                country.setText("-");
            }

            if(!MyApplication.delegate_no.isEmpty() && !"null".equals(MyApplication.delegate_no))
            {
                delegate_no.setText(MyApplication.delegate_no);
            }
            else
            {
                delegate_no.setText("-");
            }
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
    }

    /**
     * Acts only while the online flag is set. The GetProfile reply must hold all eleven keys; a
     * missing one makes getString throw, shows "Server Error" and skips commit and redraw.
     * MyApplication fields assigned before the throw keep their new values, and puts already made
     * stay pending in the shared editor until a later commit.
     */
    @Override
    public void taskResult(String tag, String result, String extra) {
        if (MyApplication.isOnline == true) {
            if (tag.equals("GetProfile")) {
                    try {
                        JSONObject obj = new JSONObject(result);

                        MyApplication.Name = obj.getString("name");
                        MyApplication.DOB = obj.getString("dob");
                        MyApplication.email = obj.getString("email");
                        MyApplication.mobile = obj.getString("mobile");
                        MyApplication.address = obj.getString("address");
                        MyApplication.membership_no = obj.getString("membership_no");
                        MyApplication.city = obj.getString("city");
                        MyApplication.pincode = obj.getString("pincode");
                        MyApplication.state = obj.getString("state");
                        MyApplication.country = obj.getString("country");
                        MyApplication.delegate_no = obj.getString("delegate_no");

                        editor.putString("Name", MyApplication.Name);
                        editor.putString("DOB", MyApplication.DOB);
                        editor.putString("email", MyApplication.email);
                        editor.putString("mobile", MyApplication.mobile);
                        editor.putString("address", MyApplication.address);
                        editor.putString("membership_no", MyApplication.membership_no);
                        editor.putString("city", MyApplication.city);
                        editor.putString("pincode", MyApplication.pincode);
                        editor.putString("state", MyApplication.state);
                        editor.putString("country", MyApplication.country);
                        editor.putString("delegate_no", MyApplication.delegate_no);

                        // A non-empty profile_image value starts a download whose bitmap comes
                        // back through taskStaticImageResult. Until then, the setdata call below
                        // still shows the old cached file.
                        if (!obj.getString("profile_image").isEmpty()) {
                            String imgDest = obj.getString("profile_image");
                            StaticImageLoadTask _ldr = new StaticImageLoadTask(this, imgDest, fileName);
                            _ldr.execute();
                        } else {
                            // No profile image on the server: drop the cached copy
                            File file = new File(path + fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // commit writes synchronously, so the preferences hold the new values
                        // before the screen is redrawn.
                        editor.commit();
                        setdata();
                    } catch (Exception ex) {
                        Toast.makeText(this, "Server Error", Toast.LENGTH_LONG).show();
                    }
            }

            // The wait dialog is closed whether parsing succeeded, failed, or the tag was
            // something else.
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        } else {
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }
    }

    /**
     * Ignores results when offline or when the tag is not "StaticImage". Otherwise it saves the
     * bitmap under the returned file name in path and redraws so the new picture appears.
     */
    @Override
    public void taskStaticImageResult(String tag, Bitmap result, String fileName) {
        if (MyApplication.isOnline == true && tag.equals("StaticImage")) {
            try {
                StoreImageFile(result, fileName);
                setdata();
                Log.i("Profile", "Image Store Done");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    String fileName = "";
    String path;

    /**
     * Stores in MyApplication.isOnline whether the active network is connected; no active network,
     * which comes back as null, counts as offline.
     */
    private Boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            MyApplication.isOnline = true;
            return true;
        }
        MyApplication.isOnline = false;
        return false;
    }

    /**
     * One builder is kept, and loaddata configures and creates the dialog from it on each call.
     */
    AlertDialog.Builder builder;

    /**
     * Compresses to JPEG at quality 100 in memory, then writes the bytes to path + fileName.
     * Creates the folder if missing, and FileOutputStream replaces any existing content; the
     * stream is closed even when the write fails. Errors are only printed.
     */
    public void StoreImageFile(Bitmap bitmapImage, String fileName) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The JPEG is built fully in memory before any file is touched, so the write below is
            // a single call.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            String mDirectory = path;
            File dir = new File(mDirectory);
            if (!dir.exists()) {
                // mkdirs creates any missing parent folders, not just the last one.
                dir.mkdirs();
            }
            File file = new File(mDirectory + fileName);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bos.toByteArray());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
