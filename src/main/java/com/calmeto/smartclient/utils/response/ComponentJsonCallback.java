/*
 * Turns an HTTP reply into a Rsp envelope whose dat is a list of ComponentBean, then onResponse
 * sends it to one of two hooks a subclass supplies, chosen by desc.
 */
package com.calmeto.smartclient.utils.response;

import com.calmeto.smartclient.eneity.ComponentBean;
import com.calmeto.smartclient.eneity.Rsp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * A reply whose dat is a list of micro-inverter components: the list on "ERR_NONE", else the envelope.
 */
public abstract class ComponentJsonCallback extends Callback<Rsp<List<ComponentBean>>> {
    @Override
    public Rsp<List<ComponentBean>> parseNetworkResponse(Response response, int id) throws Exception {
        // The anonymous TypeToken keeps the full generic type at runtime, so Gson builds
        // ComponentBean items instead of untyped maps.
        Rsp<List<ComponentBean>> rsp = new Gson().fromJson(response.body().string(), new TypeToken<Rsp<List<ComponentBean>>>() {
        }.getType());
        // Gson gives null for an empty body, and throwing keeps a null envelope from reaching
        // onResponse.
        if (rsp == null) throw new IOException("empty reply");
        return rsp;
    }

    @Override
    public void onResponse(Rsp<List<ComponentBean>> rsp, int id) {
        // A null desc counts as failure, and a null dat under ERR_NONE becomes an empty list, so
        // success hooks never get null.
        if ("ERR_NONE".equals(rsp.desc)) onServerRspSuccess(rsp.dat == null ? new ArrayList<>() : rsp.dat, id);
        else onServerRspException(rsp, id);
    }

    public abstract void onServerRspSuccess(List<ComponentBean> dataDetail, int id);

    public abstract void onServerRspException(Rsp ret, int what);
}
