package com.calmeto.smartclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.AboutVenderadmininfoAct;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONObject;

/**
 * The vendor's or dealer's home tab: how many plants, devices and plant owners it has. The counts
 * are kept for the "me" page (AboutVenderadmininfoAct, "plantsums", "venderDeviceCount",
 * "PlantOwnerCount"), which the button at the top right opens.
 */
public class Vendermianfag extends Fragment {
    private Context context;
    private TextView plantCountTv, deviceCountTv, ownerCountTv;
    private String plantCountUrl = "", deviceCountUrl = "", ownerCountUrl = "";

    private final Handler handler = new Handler(msg -> {
        JSONObject dat = null;
        try {
            JSONObject json = new JSONObject(msg.obj.toString());
            if ("ERR_NONE".equals(json.optString("desc"))) dat = json.optJSONObject("dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dat == null) return false;
        int total = dat.optInt("total");
        if (msg.what == plantCountUrl.hashCode()) {
            plantCountTv.setText(String.valueOf(total));
            SharedPreferencesUtils.setData(context, "plantsums", String.valueOf(total));
        } else if (msg.what == deviceCountUrl.hashCode()) {
            deviceCountTv.setText(String.valueOf(total));
            SharedPreferencesUtils.setsum(context, "venderDeviceCount", total);
        } else if (msg.what == ownerCountUrl.hashCode()) {
            ownerCountTv.setText(String.valueOf(total));
            SharedPreferencesUtils.setsum(context, "PlantOwnerCount", total);
        }
        return false;
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vender_home, container, false);
        plantCountTv = view.findViewById(R.id.plant_count_tv);
        deviceCountTv = view.findViewById(R.id.device_count_tv);
        ownerCountTv = view.findViewById(R.id.owner_count_tv);
        view.findViewById(R.id.me_lay).setOnClickListener(v -> {
            Intent intent = new Intent(context, AboutVenderadmininfoAct.class);
            Parcelable child = getActivity().getIntent().getParcelableExtra("childUser");
            if (child != null) intent.putExtra("childUser", child);
            startActivity(intent);
        });
        return view;
    }

    /**
     * A dealer's home entered by its vendor closes once the vendor's session is given back (its "me" logged out).
     * A shown tab loads the counts again; a hidden one loads them when VendermainAct shows it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity().getIntent().hasExtra("childUser") && TextUtils.isEmpty(SharedPreferencesUtils.get(context, "venderParentToken"))) {
            getActivity().finish();
            return;
        }
        if (!isHidden()) dataInit();
    }

    /**
     * Asks for the counts again. Before the fragment has its view this does nothing: onResume
     * loads them then.
     */
    public void dataInit() {
        if (plantCountTv == null) return;
        plantCountUrl = send("&action=webQueryPlantsCountView");
        deviceCountUrl = send("&action=webQueryWarningDeviceCountView");
        ownerCountUrl = send("&action=queryPlantOwners&page=0&pagesize=1");
    }

    private String send(String action) {
        String url = Utils.venderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, url, false, "");
        return url;
    }
}
