/*
 * On Android O and later, this screen requests the install-packages permission when it starts and
 * then checks whether the app may install packages. If it may, the activity closes; if not, a
 * dialog offers to open the system page where unknown-source installs are allowed for this
 * package. Below O it finishes at once. One request code serves both the permission request and
 * the settings launch. Any return from the settings page closes the activity without checking the
 * setting again.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;

/**
 * Android O 以上跳转到"安装未知应用权限设置" 界面
 */
public class AndroidOPermissionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Used both for the permission request and for the settings activity. onActivityResult does
     * not compare it, so any result ends the activity.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The answer arrives in onRequestPermissionsResult, which makes the real decision.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
        } else {
            // canRequestPackageInstalls and the settings action used below exist only from O on,
            // so older versions close without showing anything.
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made in onCreate is handled. A declared REQUEST_INSTALL_PACKAGES comes
        // back granted whatever the settings say, so the install setting itself decides.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            if (getPackageManager().canRequestPackageInstalls()) {
                finish();
            } else {
                showDialog();
            }

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("为了正常升级 xxx APP，请点击设置按钮，允许安装未知来源应用，本功能只限用于 xxx APP版本升级");
        // Dismisses the dialog but leaves the activity open, so the result from the settings page
        // can reach onActivityResult and finish it.
        builder.setPositiveButton("设置", (dialogInterface, i) -> {
            //跳转到"安装未知应用权限设置" 界面
            startInstallPermissionSettingActivity();
            mAlertDialog.dismiss();
        });
        // Cancelling leaves the install setting unchanged and closes the screen.
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
            mAlertDialog.dismiss();
            finish();
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The "package:" URI opens the settings entry for this app rather than the general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes whatever the request code or result, so whether installs were allowed is not
        // reported from here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
