/*
 * Lists the cameras of one plant and lets the user add, rename, open or delete them. onCreate
 * reads the plant id from the "pid" extra, wires a pull-to-refresh swipe list to the shared
 * cameras list, and calls getcameatemp; the reply handler then rebuilds that list. Adding starts
 * with a scan returned to onActivityResult, and renaming starts with the first swipe item. Both go
 * through showCameraSureDialog and then the add or edit request. Each add, edit or delete callback
 * reloads the list through getcameatemp once its request finishes.
 */
package com.calmeto.smartclient.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.adapter.VideoListAdapter;
import com.calmeto.smartclient.bean.CameraTemp;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity implements IXListViewListener {

    /**
     * Key under which a tapped camera is put into the Bundle for the player activity.
     */
    public static final String CAMERA_VAL = "camera";

    /**
     * Bound by ButterKnife in onCreate; its click is routed to openScanActivity.
     */
    @BindView(R.id.add_camera_btn)
    public ImageButton addCameraBtn;
    private Context context;
    private Calendar calendar;
    private CustomProgressDialog dialog;
    /**
     * Shared backing list of the adapter; handler clears and refills it in place, so the adapter
     * keeps the same instance and only needs notifyDataSetChanged.
     */
    private List<CameraTemp> cameras = new ArrayList<CameraTemp>();
    private VideoListAdapter cameraListAdapter;
    private ImageButton backBtn;
    private TextView deviceName;
    /**
     * Holds the latest delete confirmation dialog so its button listeners can dismiss it.
     */
    private Dialog deletePlantDialog;
    private PullToRefreshSwipeMenuListView lv;

    private String pid;
    /**
     * Rebuilt on every query from pid and then passed through Utils.ownervenderfomaturl.
     */
    private String queryCamerasUrl = "";

    /**
     * Set just before an add or edit request is sent and read by AddCameraCallback to pick the
     * success toast; one field serves both requests.
     */
    private int actionType = 0;//0 add 1 modify

    /**
     * Raised only after a delete finishes, so the query that follows does not toast the no-camera
     * message when the last camera was deleted; handler lowers it again after each reply.
     */
    private boolean refershFlag = false;

    /**
     * Created while the activity is built, so it runs on the main thread and may touch views; it
     * receives the query replies started by getcameatemp.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Both refresh indicators are stopped first, whatever the reply holds.
                lv.stopRefresh();
                lv.stopLoadMore();
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // Cleared before parsing, so an error reply or a parse failure leaves the list
                // empty rather than stale.
                cameras.clear();
                if (jsonObject.optString("desc").equals(
                        "ERR_NONE")) {

                    // On success the cameras sit under dat.camera; each element is mapped to a
                    // CameraTemp with Gson, in reply order.
                    JSONObject dataObj = jsonObject.optJSONObject("dat");
                    JSONArray jsonArray = dataObj.optJSONArray("camera");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject demo = jsonArray.getJSONObject(i);
                        CameraTemp c = new Gson().fromJson(demo.toString(), CameraTemp.class);
                        cameras.add(c);
                    }
                } else if (jsonObject.optString("desc").equals(
                        "ERR_NOT_FOUND_CAMERA")) {
                    if (!refershFlag) {
                        CustomToast.shortToast(context, R.string.no_camera);

                    }
                    refershFlag = false;
                } else {
                    // For any other error, a plant flagged as demo in shared preferences gets the
                    // plain no-camera message instead of the server's error text.
                    String demo = SharedPreferencesUtils.getData(context, "isDemoPlant");
                    if (!TextUtils.isEmpty(demo) && Boolean.parseBoolean(demo)) {
                        CustomToast.shortToast(context, R.string.no_camera);
                    } else {
                        CustomToast.shortToast(context, Utils.getErrMsg(context, jsonObject));

                    }

                }
                cameraListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // Any exception, including a missing dat or camera object, lands here; the adapter
                // is still notified so the view matches the cleared list.
                e.printStackTrace();
                cameraListAdapter.notifyDataSetChanged();
            }
            // Runs after both paths, so the progress dialog shown by getcameatemp is dismissed
            // after every reply.
            Utils.dimissDialogSilently(dialog);
            refershFlag = false;

            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ButterKnife.bind(this);
        context = this;
        calendar = Calendar.getInstance();
        // Throws if the activity is started without extras; pid is reused by every query, add and
        // delete URL.
        pid = getIntent().getExtras().getString("pid");
        backBtn = (ImageButton) findViewById(R.id.ib_back);
        deviceName = (TextView) findViewById(R.id.device_name);
        lv = (PullToRefreshSwipeMenuListView) findViewById(R.id.xlv_gprs_collectors);
        cameraListAdapter = new VideoListAdapter(context, cameras);
        lv.setAdapter(cameraListAdapter);
        // One progress dialog is shared by the list query and all add, edit and delete callbacks.
        dialog = new CustomProgressDialog(this, this.getResources()
                .getString(R.string.wanming),
                R.drawable.frame
        );
        // The pull header starts out showing the time the screen opened.
        String dateString = Utils.DateFormat("yyyy-MM-dd HH:mm:ss",
                calendar.getTime());
        lv.setRefreshTime(dateString);
        lv.setPullRefreshEnable(true);
        // Loading more is disabled and onLoadMore is empty; each refresh reloads the whole list.
        lv.setPullLoadEnable(false);
        lv.setMenuCreator(createCreator());
        lv.setXListViewListener(this);
        initListener();
        getcameatemp();

    }

    private void initListener() {
        // index follows the order in which items are added in createCreator: 0 is the rename item
        // and 1 the delete item.
        lv.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                case 0:
                    try {
                        // position indexes cameras directly; a bad index throws and is swallowed
                        // by the catch below.
                        CameraTemp collector = cameras.get(position);
                        if (collector != null) {
                            showCameraSureDialog(collector.getPn(), 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // A new dialog is built per swipe and stored in deletePlantDialog so both
                    // button lambdas can dismiss it.
                    deletePlantDialog = new Dialog(context, R.style.MessageDialog);
                    View finishAddView = View.inflate(context,
                            R.layout.delete_plant_confirm, null);
                    deletePlantDialog.setContentView(finishAddView);
                    deletePlantDialog.show();
                    Button cancebtn = (Button) finishAddView
                            .findViewById(R.id.cancebtn);
                    Button okbtn = (Button) finishAddView.findViewById(R.id.okbtn);
                    cancebtn.setOnClickListener(v -> Utils
                            .dimissDialogSilently(deletePlantDialog));
                    okbtn.setOnClickListener(v -> {
                        Utils
                                .dimissDialogSilently(deletePlantDialog);
                        // The permission check runs after the dialog is dismissed; without
                        // permission only a toast is shown and nothing is deleted.
                        if (!Utils.checkAccountNoPermission(context)) {
                            CustomToast.longToast(context, R.string.account_no_permission);
                        } else {
                            deleteCamera(position);
                        }
                    });
                    break;
            }
        });
        backBtn.setOnClickListener((v) -> this.finish());
        lv.setOnItemClickListener((parent, view, position, id) -> {
            cameraListAdapter.notifyDataSetChanged();
            // The camera is taken from the list view's own adapter rather than from cameras.
            CameraTemp camera = (CameraTemp) parent.getAdapter()
                    .getItem(position);

            Intent in = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CAMERA_VAL, camera);
            Class clazz;
            // Type 1 opens VideoBMActivity; type 0 and any other value open VideoPlayMainActivity.
            if (camera.getType() == 0) {
                clazz = VideoPlayMainActivity.class;
            } else if (camera.getType() == 1) {
                clazz = VideoBMActivity.class;
            } else {
                clazz = VideoPlayMainActivity.class;
            }
            in.setClass(context, clazz);
            in.putExtras(bundle);
            startActivity(in);
        });
    }


    @OnClick(R.id.add_camera_btn)
    public void openScanActivity() {
        Bundle bundle = new Bundle();
        // Tells the scanner which activity and plant started it; request code 1003 is matched in
        // onActivityResult.
        bundle.putString("class", this.getClass().getName());
        bundle.putString("id", pid);
        Intent scanactivity = new Intent(this, CaptureActivity.class);
        scanactivity.putExtras(bundle);
        startActivityForResult(scanactivity, 1003);
    }

    private void addCamera(String pn, String alia) {
        // If encoding fails, the alias is used as it was given.
        try {
            alia = URLEncoder.encode(alia, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String addurl = "";
        // Only 14-character serials that Utils.isNumeric rejects are sent; a 13-character serial,
        // for example, only shows the add_camera_pn_check toast and sends nothing.
        if (pn.length() == 14 && !Utils.isNumeric(pn)) {
            actionType = 0;
            addurl = Misc.printf2Str("&action=addPlantCamera&devicePn=%s&plantid=%s&deviceName=%s", pn, pid, alia);
            addurl = Utils.ownervenderfomaturl(context, addurl);
            // AddCameraCallback shows the progress dialog, toasts the result and reloads the list
            // when done.
            OkHttpUtils.get().url(addurl).tag(this).build().execute(new AddCameraCallback());
        } else {
            CustomToast.longToast(context, R.string.add_camera_pn_check);
        }

    }

    private void editCameraAlias(String pn, String alia) {
        String addurl = "";
        try {
            alia = URLEncoder.encode(alia, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before the request so AddCameraCallback reports an alias update rather than an add;
        // no serial length check is made here, because the serial comes from an existing list
        // entry.
        actionType = 1;
        addurl = Misc.printf2Str("&action=updatePlantCamera&devicePn=%s&deviceName=%s", pn, alia);
        addurl = Utils.ownervenderfomaturl(context, addurl);
        OkHttpUtils.get().url(addurl).tag(this).build().execute(new AddCameraCallback());
    }


    private void deleteCamera(int position) {
        CameraTemp collector = null;
        // Guards against an index past the list, for example if a reload shrank cameras while the
        // confirmation dialog was open; out-of-range positions do nothing.
        if (position < cameras.size()) {
            collector = cameras.get(position);
        }
        if (collector != null) {
            String url = Misc.printf2Str("&action=delPlantCamera&devicePn=%s&plantid=%s", collector.getPn(), pid);
            url = Utils.ownervenderfomaturl(context, url);

            OkHttpUtils.get().url(url).tag(this).build().execute(new DeleteCameraCallback());
        }


    }

    /**
     * Builds the same two swipe items for every row; their order defines the index values handled
     * in initListener.
     */
    private SwipeMenuCreator createCreator() {
        return menu -> {

            // First item, index 0, is the rename action, titled with video_edit_alias.
            SwipeMenuItem killItem = new SwipeMenuItem(
                    context);
            killItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                    0xC9, 0xCE)));
// set item width
            killItem.setWidth(dp2px(90));
// set item title
            killItem.setTitle(R.string.video_edit_alias);
// set item title fontsize
            killItem.setTitleSize(18);
// set item title font color
            killItem.setTitleColor(Color.GRAY);
// add to menu
            menu.addMenuItem(killItem);
            // Second item, index 1, is the delete action and shows only an icon.
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    context);
// set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(
                    0xF9, 0x3F, 0x25)));
// set item width
            deleteItem.setWidth(dp2px(90));
// set a icon
            deleteItem.setIcon(R.drawable.ic_delete);
// add to menu
            menu.addMenuItem(deleteItem);

        };
    }

    /**
     * Converts density-independent pixels to pixels for the current screen; for example, 90 dp at
     * density 2.0 gives 180 px, cast down to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * Every list load passes through here: it shows the progress dialog and hands handler to
     * NetWorkUtil, and handleMessage parses the reply and dismisses the dialog again.
     */
    private void getcameatemp() {
        queryCamerasUrl = Misc.printf2Str("&action=queryPlantCamera&plantid=%s", pid);
        queryCamerasUrl = Utils.ownervenderfomaturl(context, queryCamerasUrl);
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance()
                .startMultiHttpRequestWithParams(context, handler, queryCamerasUrl, true,
                        "获取摄像头..."
                );
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads the whole list and leaves refershFlag as it is.
        getcameatemp();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan is ignored.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            // The scanner returns the serial under the "code" extra; an empty one shows
            // camera_scan_pn_error instead of the dialog.
            String pn = data.getStringExtra("code");
            if (!TextUtils.isEmpty(pn)) {
                showCameraSureDialog(pn, 0);
            } else {
                CustomToast.longToast(context, R.string.camera_scan_pn_error);
            }
        }
    }

    /**
     * type 0 adds the scanned serial and type 1 renames an existing camera; any other value only
     * closes the dialog. The alias is trimmed before it is sent.
     */
    private void showCameraSureDialog(String pn, int type) {
        Dialog cameraDialog = new Dialog(context, R.style.MessageDialog);
        View dialogView = View.inflate(context,
                R.layout.add_camera_layout, null);
        cameraDialog.setContentView(dialogView);
        TextView tvPn = (TextView) dialogView.findViewById(R.id.camera_pn_tv);
        EditText aliaEt = (EditText) dialogView.findViewById(R.id.camera_alias_et);
        tvPn.setText(pn);
        Button cancebtn = (Button) dialogView
                .findViewById(R.id.cancebtn);
        Button okbtn = (Button) dialogView.findViewById(R.id.okbtn);
        cancebtn.setOnClickListener(v -> Utils
                .dimissDialogSilently(cameraDialog));
        okbtn.setOnClickListener(v -> {
            Utils
                    .dimissDialogSilently(cameraDialog);
            // The dialog is closed before the permission check, so a user without permission only
            // gets a toast.
            if (!Utils
                    .checkAccountNoPermission(context)) {
                CustomToast.longToast(context, R.string.account_no_permission);
            } else {
                if (type == 0) {
                    addCamera(pn, aliaEt.getText().toString().trim());
                } else if (type == 1) {
                    editCameraAlias(pn, aliaEt.getText().toString().trim());
                }

            }
        });
        cameraDialog.show();
    }


    /**
     * Handles replies to both add and edit requests; which success message is shown depends on
     * actionType at reply time.
     */
    private class AddCameraCallback extends StringCallback {

        public void onBefore(Request request) {
            Utils.showDialogSilently(dialog);

        }

        @Override
        public void onAfter(int id) {
            // The dialog is closed and the list reloaded after each add or edit once the request
            // has finished.
            super.onAfter(id);
            Utils.dimissDialogSilently(dialog);
            getcameatemp();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();

        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int err = jsonObject.optInt("err");
                // err 0 is success and 522 means the camera is already registered; other codes are
                // turned into text by Utils.getErrMsg.
                if (err == 0) {
                    CustomToast.shortToast(context, actionType == 0 ? R.string.add_succ : R.string.update_alias_succ);
                } else if (err == 522) {
                    CustomToast.longToast(context, R.string.video_camera_add_exist);
                } else {
                    CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                }
            } catch (JSONException e) {
                // A reply that is not JSON shows no message, but onAfter still reloads the list.
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles delete replies; unlike AddCameraCallback, it raises refershFlag before reloading.
     */
    private class DeleteCameraCallback extends StringCallback {

        public void onBefore(Request request) {
            Utils.showDialogSilently(dialog);

        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("err") == 0) {
                    CustomToast.shortToast(context, R.string.camera_delete_succ);
                } else {
                    CustomToast.longToast(context, Utils.getErrMsg(context, jsonObject));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            Utils.dimissDialogSilently(dialog);
            // Raised before the reload, so an empty list after deleting the last camera is not
            // reported with the no-camera toast.
            refershFlag = true;
            getcameatemp();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
        }
    }
}
