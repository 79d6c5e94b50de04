/*
 * With an explicit URL it downloads at once. Otherwise it first fetches the version JSON and
 * downloads only when Utils.needUpdate accepts the published version against the installed one; if
 * not, it toasts and closes. The download runs on a plain thread that streams into a cache file
 * and posts each progress step and the final step back to the UI thread. On O and later,
 * installing first checks the install permission; when it is missing, the file is kept in the apk
 * field until onActivityResult.
 */
package com.calmeto.smartclient.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.UpdateVersionBean;
import com.calmeto.smartclient.patchutils.PatchUtils;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.AppUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.Call;

/**
 * Downloads the app update named by the UPDATE_URL extra (without it, the one the published
 * version file names, if it is newer than this app), shows the progress, then hands the APK to the
 * installer, first asking for the install permission through AndroidOPermissionActivity on O and later.
 */
public class DownloadActivity extends BaseActivity {
    private static final String UPDATE_JSON = "http://app.monitor.example/bin/json/client.json";
    private ProgressBar progressBar;
    private TextView percentTv;
    /**
     * Set only while waiting on the permission screen, so that onActivityResult can install the
     * file.
     */
    private File apk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loadapk);
        setTitle(R.string.updataing);
        progressBar = (ProgressBar) findViewById(R.id.down_pb);
        percentTv = (TextView) findViewById(R.id.tv2);
        // Shows 0% on the bar and label before any network call.
        showProgress(0);
        String url = getIntent().getStringExtra(ConstantData.UPDATE_URL);
        if (!TextUtils.isEmpty(url)) {
            download(url);
            return;
        }
        OkHttpUtils.get().url(UPDATE_JSON).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                failed();
            }

            @Override
            public void onResponse(String response, int id) {
                UpdateVersionBean bean = new Gson().fromJson(response, UpdateVersionBean.class);
                // A missing body, "dat" or URL counts as a failure. Both versions are split on
                // dots before the comparison, e.g. "1.2.10" becomes ["1", "2", "10"].
                if (bean == null || bean.dat == null || TextUtils.isEmpty(bean.dat.url)) failed();
                else if (Utils.needUpdate(AppUtil.getVersionName(DownloadActivity.this).trim().split("\\."), bean.dat.ver.trim().split("\\."))) download(bean.dat.url);
                else {
                    CustomToast.longToast(DownloadActivity.this, R.string.no_update);
                    finish();
                }
            }
        });
    }

    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        percentTv.setText(percent + "%");
    }

    private void download(String url) {
        // A fixed name in the cache dir, so each download overwrites the previous file.
        File file = new File(getCacheDir(), "SmartClient.apk");
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                // The length is -1 when the server sends none, which keeps the percentage at 0.
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    // Stops early once the activity is finishing; install() then sees that and
                    // does nothing.
                    for (int n; (n = in.read(buf)) > 0 && !isFinishing(); ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Multiplies before dividing so that integer math keeps the fraction:
                        // 1,000,000 of 4,000,000 bytes gives 100,000,000 / 4,000,000 = 25.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // percent is a new effectively-final local on each pass, which the lambda
                        // requires.
                        runOnUiThread(() -> showProgress(percent));
                    }
                }
                runOnUiThread(() -> install(file));
            } catch (IOException e) {
                // Any connection, read or write error ends with the failure toast.
                runOnUiThread(this::failed);
            }
        }).start();
    }

    private void install(File apk) {
        if (isFinishing()) return;
        // canRequestPackageInstalls exists only from O onward, hence the version check before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            this.apk = apk;
            startActivityForResult(new Intent(this, AndroidOPermissionActivity.class), AndroidOPermissionActivity.INSTALL_PACKAGES_REQUESTCODE);
            return;
        }
        PatchUtils.install(this, apk);
        finish();
    }

    /** Back from the permission screen: installs only if the permission is now granted. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AndroidOPermissionActivity.INSTALL_PACKAGES_REQUESTCODE && getPackageManager().canRequestPackageInstalls()) PatchUtils.install(this, apk);
        // Closes whether or not the install ran.
        finish();
    }

    private void failed() {
        CustomToast.longToast(this, R.string.download_failed);
        finish();
    }
}
