/*
 * Lets the user change a display name and a profile photo, sending each change to the server and
 * reporting the reply in a toast. For a photo, tapping the image shows a bottom panel, and
 * TakePhoto picks or captures a square crop. takeSuccess stores the file and calls uploadImg. The
 * upload reply's picBig is passed to updateImage, which sends a second editAccount request; its
 * reply saves the path in preferences and posts an EventBus event. For the name, the save button
 * sends editAccount with the URL-encoded name and finishes the screen on success. One handler
 * receives every reply and tells them apart by comparing msg.what with the hash code of each
 * stored request URL, so each URL field must be set before its request starts.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AdmininfoAct extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private RelativeLayout back_lay;
    private ImageView admin_imv;
    private TextView name_edt;
    private Button savebtn;
    private Button select_tuku;
    private Button paizhao;
    private Button cancel;
    private LinearLayout buttom_lay;
    private Uri imageUri;
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private InvokeParam invokeParam;
    /**
     * Read from the "venderUserInfo" extra, defaulting to 2. In initview, 0 selects the vender
     * preference keys, 1 selects the plain keys, and any other value loads no stored photo. In the
     * handler, every non-zero value writes the plain keys.
     */
    private int accountType = 2;
    private EditText ID_edt;
    private String userName = null;
    private String userId = null;
    /**
     * Set in takeSuccess and read by uploadImg, so an upload can only follow a successful photo
     * result.
     */
    private File tempFile = null;
    /**
     * These URLs are kept after each request so the handler can match the reply to its request.
     */
    private String updateUserMsgUrl = "";
    private String uploadimg = "";
    CustomProgressDialog dialog;
    private Context context;
    /**
     * Holds picBig from the upload reply until the updateImage reply arrives, so the confirmed
     * path can be written to preferences.
     */
    private String photo;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply counts as success only when desc is ERR_NONE. Any other desc shows the text
            // from Utils.getErrMsg, and a reply that cannot be parsed shows alias_set_failed.
            if (msg.what == updateUserMsgUrl.hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.success);
                        finish();
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    CustomToast.longToast(context, R.string.alias_set_failed);
                    e.printStackTrace();
                }
            } else if (msg.what == uploadimg.hashCode()) {
                // Dismissed before parsing so the dialog closes even on a bad reply; updateImage
                // shows it again for the second request.
                Utils.dimissDialogSilently(dialog);
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(context, R.string.upload_image);
                        JSONObject dat = json.getJSONObject("dat");
                        // Chains the second request: the server's stored image path becomes the
                        // account's photo.
                        photo = dat.optString("picBig");
                        updateImage(photo);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (updateImageUrl.hashCode() == msg.what) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    if (json.optString("desc").equals("ERR_NONE")) {
                        // Account type 0 writes the vender keys, and every other type writes the
                        // plain keys. The event carries the flag name so any subscriber can tell
                        // which photo to reload.
                        if (accountType == 0) {
                            SharedPreferencesUtils.setData(context, "updatePhotoVenderTag", "true");
                            SharedPreferencesUtils.setData(context, "photoPathVender", photo);
                            EventBus.getDefault().post(new MessageEvent("updatePhotoVenderTag"));
                        } else {
                            SharedPreferencesUtils.setData(context, "updatePhotoTag", "true");
                            SharedPreferencesUtils.setData(context, "photoPath", photo);
                            EventBus.getDefault().post(new MessageEvent("updatePhotoTag"));
                        }
                        CustomToast.longToast(context, R.string.update_photo_succ);
                    } else {
                        CustomToast.longToast(context, Utils.getErrMsg(context, json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try so the dialog closes on success, on a server error and on a
                // parse exception.
                Utils.dimissDialogSilently(dialog);

            }
        }
    };
    /**
     * Declared after the handler, but the handler reads it only when a message arrives, and by
     * then it has been initialized.
     */
    private String updateImageUrl = "";
    private static final String ACTION_UPLOADIMG = "uploadImg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adminmin_main);
        takePhoto = getTakePhoto();
        // TakePhoto restores its own state from the bundle; onSaveInstanceState below writes that
        // state.
        getTakePhoto().onCreate(savedInstanceState);
        // Crops to a 1:1 square with a 150×150 output, using the library's own crop screen.
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(150).setOutputY(150).setWithOwnCrop(true).create();
        // Compression limits the image to 50 * 1024 = 51200 bytes and to 800 pixels.
        compressConfig = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
        initview();
    }

    /**
     * Built lazily and bound through TakePhotoInvocationHandler with this activity as the
     * InvokeListener, so TakePhoto calls pass through invoke() for permission checks. onCreate and
     * onActivityResult both go through this method, so they share the same instance.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }


    private void initview() {
        Intent intent = getIntent();
        if (intent != null) {
            accountType = intent.getIntExtra("venderUserInfo", 2);
            userName = intent.getStringExtra("username");
            userId = intent.getStringExtra("userId");
        }
        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        context = this;
        admin_imv = (ImageView) findViewById(R.id.admin_imv);
        name_edt = (TextView) findViewById(R.id.name_det);
        savebtn = (Button) findViewById(R.id.savebtn);
        select_tuku = (Button) findViewById(R.id.select_tuku);
        paizhao = (Button) findViewById(R.id.paizhao);
        cancel = (Button) findViewById(R.id.cancel);
        buttom_lay = (LinearLayout) findViewById(R.id.buttom_lay);
        String path = null;
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.drawable.frame);
        // For example, type 0 reads "photoPathVender" and type 1 reads "photoPath". With the
        // default of 2, path stays null and Picasso is not called.
        if (accountType == 0) {
            path = SharedPreferencesUtils.getData(context, "photoPathVender");
        } else if (accountType == 1) {
            path = SharedPreferencesUtils.getData(context, "photoPath");
        }
        L.e("debug", "图片路径：" + path);
        if (!TextUtils.isEmpty(path)) {
            // The placeholder and error drawable are the same, so a failed load looks the same as
            // a slow one; fit() scales the image to the view's size.
            Picasso.with(context).load(path).placeholder(R.drawable.plant_img1).error(R.drawable.plant_img1).fit().into(admin_imv);
        }
        if (userName != null) {
            name_edt.setText(userName);
        }

        initListener();
    }


    private void initListener() {
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        admin_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttom_lay.setVisibility(View.VISIBLE);
            }
        });
        select_tuku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttom_lay.setVisibility(View.INVISIBLE);
                // Each pick gets a new timestamped file, so an earlier crop is not overwritten.
                imageUri = getImageCropUri();
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
            }
        });
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttom_lay.setVisibility(View.INVISIBLE);
                imageUri = getImageCropUri();
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttom_lay.setVisibility(View.INVISIBLE);
            }
        });
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but an empty result is still sent.
                userName = name_edt.getText().toString().trim();
                updateUserMsg(userName);
            }
        });
    }

    private void updateUserMsg(String userName) {
        try {
            // Encoding keeps spaces and '&' in the name from breaking the query string. If
            // encoding throws, the raw name is sent.
            userName = URLEncoder.encode(userName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String action = Misc.printf2Str("&action=editAccount&qname=%s", userName);
        // The URL format is chosen by the stored "type" preference, not by the role rule used in
        // uploadImg and updateImage.
        if ("0".equals(SharedPreferencesUtils.getData(context, "type"))) {
            updateUserMsgUrl = Utils.ownervenderfomaturl(context, action);
        } else {
            updateUserMsgUrl = Utils.venderfomaturl(context, action);
        }
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, updateUserMsgUrl, false, "");
    }

    private void uploadImg() {
        //上传头像
        boolean isChildLogin = Utils.isChildLogin;
        // The upload runs only when checkAccountNoPermission returns true. A child login or any
        // role other than -1 uses ownervenderfomaturlFileUpload; for example, role 3 takes that
        // path, while role -1 without a child login uses ownervenderFileUpload.
        if (Utils.checkAccountNoPermission(context)) {
            if (isChildLogin || SharedPreferencesUtils.getsum(context, "role") != -1) {
                uploadimg = Utils.ownervenderfomaturlFileUpload(context, "&action=uploadImg");
            } else {
                uploadimg = Utils.ownervenderFileUpload(context, "&action=uploadImg");
            }
            // Shown here and dismissed in the handler's uploadimg branch.
            Utils.showDialogSilently(dialog);
            NetWorkUtil.getInstance().uploadFile(context, uploadimg, handler, tempFile.getAbsolutePath(), true, getString(R.string.Processing));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees the result first so it can finish the crop and call takeSuccess or
        // takeFail.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getTakePhoto().onSaveInstanceState(outState);
    }

    private Uri getImageCropUri() {
        // Saves to a SmartClient folder on external storage, naming the file by the current time
        // in milliseconds; the folder is created if it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/SmartClient/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    private void updateImage(String picBig) {
        String action = Misc.printf2Str("&action=editAccount&photo=%s", picBig);

        // Uses the same child-login-or-role rule as uploadImg, so the photo update goes to the
        // same URL family as the upload.
        if (Utils.isChildLogin || SharedPreferencesUtils.getsum(context, "role") != -1) {
            updateImageUrl = Utils.ownervenderfomaturl(context, action);
        } else {
            updateImageUrl = Utils.venderfomaturl(context, action);
        }
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, updateImageUrl, false, "");
    }


    @Override
    public void takeSuccess(TResult result) {
        String originalPath = result.getImage().getOriginalPath();
        L.e("takephoto》》》》" + originalPath);
        tempFile = new File(originalPath);
        // The same permission check runs again inside uploadImg. The preview bitmap is shown only
        // when the check passes, so a refused account keeps its old image.
        if (Utils.checkAccountNoPermission(context)) {
            uploadImg();
            Bitmap bm = BitmapFactory.decodeFile(originalPath);
            admin_imv.setImageBitmap(bm);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        CustomToast.shortToast(context, msg);
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is still pending. The parameters are kept so the call
        // can be resumed in onRequestPermissionsResult.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the stored invokeParam to resume the TakePhoto call that was waiting for the grant.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }
}
