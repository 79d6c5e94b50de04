// Stand-in for the TakePhoto library (camera and gallery; not served): picks a picture with the camera or from the gallery.
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

public interface TakePhoto {
    void onCreate(Bundle state);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle state);

    void onEnableCompress(CompressConfig config, boolean showProgress);

    void onPickFromCaptureWithCrop(Uri output, CropOptions options);

    void onPickFromGalleryWithCrop(Uri output, CropOptions options);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
