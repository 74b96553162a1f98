package com.zenrivik.apos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows one image full screen, chosen by the "Menu" extra:
 * "TopicImages" - a forum reply image from MyApplication.topicViewImglst, by reply_id and position;
 * "NewReplyTopicImg" - an image attached to a new post, from byteArray, with a Delete button that
 * returns RESULT_OK and the position;
 * any other id - the image downloaded for the dyLinks menu entry of that name ("ProgramSheet"
 * reads program_sheet).
 */
public class ImageViewActivity extends Activity {

    private ImageView imgView;
    private Button btnDelete;
    private String menu = "";
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        imgView = (ImageView) findViewById(R.id.imgView);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            menu = extras.getString("Menu", "");
            position = extras.getString("position");
        }

        Bitmap bitmap = null;
        try {
            if (menu.equals("TopicImages")) {
                int reply_id = Integer.parseInt(extras.getString("reply_id"));
                int pos = Integer.parseInt(position);
                for (TopicViewImageData item : MyApplication.topicViewImglst) {
                    if (item.reply_id == reply_id && item.position == pos) {
                        bitmap = item.image;
                        break;
                    }
                }
            } else if (menu.equals("NewReplyTopicImg")) {
                byte[] byteArray = extras.getByteArray("byteArray");
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                String key = menu.equals("ProgramSheet") ? "program_sheet" : menu;
                SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                String name = pref.getString(key, "");
                File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator
                        + MyApplication.app_folder + File.separator + name);
                if (!name.isEmpty() && imgFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        }

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NewActivity removes the image at this position from its list.
                Intent data = new Intent();
                data.putExtra("position", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
