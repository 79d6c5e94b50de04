// Stand-in for the TakePhoto library (camera and gallery; not served): asks the system camera (which writes the
// picture to the output file, handed over through the app's FileProvider "<package>.fileprovider") or gallery (whose
// picture is copied there) and hands back that file. It neither crops nor compresses.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1101, RC_GALLERY = 1102;
    private final Activity activity;
    private final TakeResultListener listener;
    private Uri output;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** A pick in progress keeps its output file when the activity is recreated. */
    @Override
    public void onCreate(Bundle state) {
        if (state != null) output = state.getParcelable("takephoto.output");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putParcelable("takephoto.output", output);
    }

    /**
     * Both arguments are ignored, so no progress dialog appears. The library shows one while
     * compressing when the flag is true.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showProgress) {
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri output, CropOptions options) {
        this.output = output;
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(output.getPath()));
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, shared)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), RC_CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri output, CropOptions options) {
        this.output = output;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), RC_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_GALLERY) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        File file = new File(output.getPath());
        try {
            if (requestCode == RC_GALLERY) {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            if (!file.isFile()) throw new IOException("no picture in " + file);
            listener.takeSuccess(new TResult(new TImage(file.getPath())));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(null, e.getMessage());
        }
    }
}
