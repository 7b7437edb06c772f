/*
 * Collects a numeric odometer reading and a camera photo, then uploads both in one multipart POST.
 * onCreate builds the layout in code and fixes the photo's cache file from the vehicle id.
 * takePhoto has the camera app write into that file, and updatePhotoState allows sending only once
 * the file exists and is non-empty. send uploads on a worker thread and passes the outcome to done
 * on the main thread. On success done deletes the photo and finishes with RESULT_OK; on failure it
 * re-enables sending and shows a toast.
 */
package com.melriro.telematics.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.melriro.telematics.StringResources;
import com.melriro.telematics.data.HttpRequest;
import com.melriro.telematics.network.NetworkUtils;

import java.io.File;

/**
 * Sends a vehicle's odometer reading with a photo of the odometer, as the backend asks for it (push
 * ODOMETER_SNAPSHOT_REQUIRED): POST api/v2/vehicles/{vehicleId}/odometerSnapshots as multipart with
 * "reading" and the photo under "odometerImageFile". The vehicle comes in under {@link #VEHICLE_ID}.
 */
public class OdometerPhotoActivity extends AppCompatActivity {
    /**
     * Intent extra key for the vehicle; if it is missing, vehicleId stays null, the file becomes
     * "odometer_null.jpg" and the send button stays disabled.
     */
    public static final String VEHICLE_ID = "com.melriro.telematics.preferences.VEHICLE_ID";
    /**
     * Request code for the camera capture, matched again in onActivityResult.
     */
    static final int REQUEST_PHOTO = 4401;

    /**
     * Tags set on the reading field, photo button and send button, which are built in code without
     * layout ids.
     */
    public static final String TAG_READING = "odometer_reading";
    public static final String TAG_PHOTO = "odometer_photo";
    public static final String TAG_SEND = "odometer_send";

    private String vehicleId;
    /**
     * One photo file per vehicle in the cache dir, so a retake overwrites it, and a file left from
     * an earlier visit enables sending at once.
     */
    private File photo;
    private EditText reading;
    private TextView photoState;
    private Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicleId = getIntent().getStringExtra(VEHICLE_ID);
        // For vehicle id "42" this is cacheDir/odometer_42.jpg.
        photo = new File(getCacheDir(), "odometer_" + vehicleId + ".jpg");

        // Converts 16dp to pixels, e.g. density 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        reading = new EditText(this);
        reading.setTag(TAG_READING);
        reading.setHint(StringResources.odometer_reading_hint);
        reading.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button takePhoto = new Button(this);
        takePhoto.setTag(TAG_PHOTO);
        takePhoto.setText(StringResources.odometer_take_photo);
        takePhoto.setOnClickListener(v -> takePhoto());
        photoState = new TextView(this);
        send = new Button(this);
        send.setTag(TAG_SEND);
        send.setText(StringResources.odometer_send);
        send.setOnClickListener(v -> send());
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(reading, fill);
        // Each later view gets its own copy of the params rather than sharing one object.
        layout.addView(takePhoto, new LinearLayout.LayoutParams(fill));
        layout.addView(photoState, new LinearLayout.LayoutParams(fill));
        layout.addView(send, new LinearLayout.LayoutParams(fill));
        setContentView(layout);
        // Runs after photoState and send exist, and enables sending right away if a photo from
        // before is still present.
        updatePhotoState();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this FileProvider URI; the authority is the package
        // name plus ".fileprovider", so it must match the declared provider.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without a camera app to handle the intent, only a toast is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PHOTO);
        } else {
            Toast.makeText(this, StringResources.error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored because the file decides, so a cancelled capture keeps any
        // earlier photo usable.
        if (requestCode == REQUEST_PHOTO) {
            updatePhotoState();
        }
    }

    private void updatePhotoState() {
        boolean hasPhoto = photo.isFile() && photo.length() > 0;
        photoState.setText(hasPhoto ? photo.getName() : "");
        send.setEnabled(hasPhoto && vehicleId != null);
    }

    private void send() {
        final String value = reading.getText().toString().trim();
        if (value.isEmpty()) {
            reading.setError(getString(StringResources.odometer_reading_hint));
            return;
        }
        // Blocks a second upload while one is running; on failure updatePhotoState turns it back
        // on.
        send.setEnabled(false);
        final Context context = getApplicationContext();
        // With vehicle id "42" this is the base URL plus "api/v2/vehicles/42/odometerSnapshots".
        final String url = NetworkUtils.getBaseUrl(context) + "api/v2/vehicles/" + vehicleId + "/odometerSnapshots";
        new Thread(() -> {
            // Blocking call on the worker thread; any non-null result counts as sent.
            String result = HttpRequest.postMultipart(context, url, new Pair[]{new Pair<>("reading", value)},
                    "odometerImageFile", "image/jpeg", photo);
            // Posts back to the main looper because done touches views and the activity.
            new Handler(Looper.getMainLooper()).post(() -> done(result != null));
        }, "odometer-photo").start();
    }

    private void done(boolean sent) {
        // If the activity is already finishing, the result is dropped and the photo file is kept.
        if (isFinishing()) {
            return;
        }
        if (sent) {
            photo.delete();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            updatePhotoState();
            Toast.makeText(this, StringResources.error_occurred, Toast.LENGTH_LONG).show();
        }
    }
}
