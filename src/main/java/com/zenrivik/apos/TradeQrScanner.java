package com.zenrivik.apos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TradeQrScanner extends Activity {

    int delay = 0;
    CameraSource cameraSource;
    SurfaceView cameraView;
    private static final int CAMERA_PERMISSION_CAMERA = 0;
    BarcodeDetector barcodeDetector ;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    AlertDialog.Builder builder;
    AlertDialog dlg;
    Boolean stop = false;
    Database_v1 db_v1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_qr_scanner);

        builder = new AlertDialog.Builder(this);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE); // 0 mode is private only this app allows to access
        editor = pref.edit();
        db_v1 = new Database_v1(this);
        DatabaseManager.initializeInstance(new Database_v1(this));

        cameraView = (SurfaceView)findViewById(R.id.camera_view);

        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.CAMERA )
                != PackageManager.PERMISSION_GRANTED )
        {
            // if permission is not granted , ask for user to grant, also after an earlier denial.
            // Once granted, onRequestPermissionsResult starts the camera.
            ActivityCompat.requestPermissions( this,
                    new String[] { Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_CAMERA );
        }

        PackageManager pm = getPackageManager();

        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH); // check if camera has a flash

        barcodeDetector =  new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // Back camera, 30 fps and a 700x480 preview are requested values. Autofocus is on for
        // reading small codes.
        cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector) .setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedFps(30.0f).setRequestedPreviewSize(700,480).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override //Creates the surface View(Camera Preview)
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    if ( ActivityCompat.checkSelfPermission( TradeQrScanner.this,Manifest.permission.CAMERA )
                            != PackageManager.PERMISSION_GRANTED ){
                        // Without camera permission the preview stays blank rather than throwing
                        // from start().
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Releases the camera whenever the surface goes away, including after finish().
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() { Log.d("Scanner","Calling New");}

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                if(qrcodes.size() != 0) { // check if there are qr codes found
                    Log.e("Scanner","Calling cam");
                    if(!stop) {
                        // valueAt(0) takes the entry with the lowest key, so when several codes
                        // are in view, only one is recorded.
                        String qr_code = qrcodes.valueAt(0).displayValue; // assign the first qr code found to the qr_code string
                        Log.e("Scanner", "QR Code" + qr_code);
                        Boolean c_status = true;
                        // A null result means this code was never scanned. Any stored date leads
                        // to the error toast and no save, because c_status is set false below
                        // whatever the one-hour comparison gives.
                        String date = db_v1.scannedDate(qr_code); // getting the datescanned of the qr_code
                        if (date != null) { // qr code is already scanned
                            Date  date1 = null;
                            Log.e("Scanner",date);
                            try {
                                // Stored dates must use this exact pattern. It is the same pattern
                                // written to scanned_date below.
                                date1 = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(date); // parse the date to a variable
                                Log.e("Scanner",date1.toString());
                            } catch (ParseException ex) {
                                Log.e("Scanner","ERROR"+ex.getMessage());
                            }
                            Log.e("Scanner","test message");
                            Calendar c = Calendar.getInstance();
                            c.setTime(date1);
                            // Moves the stored time one hour forward, so d1 after now means the
                            // code was scanned within the last hour.
                            c.add(Calendar.HOUR_OF_DAY, 1); // adding one hours to the scanned time
                            Date d1 = c.getTime();
                            Log.e("Scanner",d1.toString());
                            Date d2 = new Date(); // get the current time
                            if(d1.after(d2)){ // check if added date is still greater that the current date
                                // if it is ahead that means it was scan less than an hour ago.
                                Log.e("Scanner","date is out ");
                            }
                            Log.e("Scanner","condition passed");

                            c_status = false; // qr code has been scanned before
                        }

                        final String current_date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format( new Date() ).toString(); // getting and formatting the current date
                        Log.d("Scanner",current_date);

                        //creating new object to save the scanned qr code
                        Trade trade = new Trade();
                        // A new row gets delegate id 0 and empty timestamps and name. Trade and
                        // user come from MyApplication's current TradeId and UserId.
                        trade.trade_delg_id = 0;
                        trade.delg_no = qr_code;
                        trade.trade_id = MyApplication.TradeId;
                        trade.scanned_date = current_date;
                        trade.trade_user_id = MyApplication.UserId;
                        trade.created_at = "";
                        trade.updated_at = "";
                        trade.deleted_at = "";
                        trade.trade_name = "";
                        // Set before saving because detections keep arriving on every frame until
                        // finish() takes effect. Without it, the same code would be saved or
                        // reported several times.
                        stop = true;
                        if (c_status == true) {
                            db_v1.saveTrades(trade); // add it to the database
                            finish(); // finish the activity and go back to wherever the user came from
                        }
                        else{displayError(" Delegate Number "+qr_code+" is scanned on  "+date);
                            finish();
                        }

                        // Leaves with stop true, so each activity instance records at most one
                        // code.
                        return;

                    }
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // surfaceCreated returned without starting the camera while the permission was missing;
        // start it now that it is granted.
        if (requestCode == CAMERA_PERMISSION_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(cameraView.getHolder());
            } catch (IOException e) {
                Log.e("CAMERA SOURCE", "Camera start failed", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() in surfaceDestroyed only closes the camera; this frees the source and its detector.
        cameraSource.release();
    }

    Handler messageHandler = new Handler();

    /**
     * messageHandler is built with the activity on the main thread, so the toast is shown there
     * even when called from the detector thread.
     */
    public void displayError(final String errorText){

        Runnable messageSender = new Runnable() {
            public void run() {
                Toast.makeText(TradeQrScanner.this, errorText, Toast.LENGTH_LONG).show();
            }
        };
        messageHandler.post(messageSender);
    }

}
