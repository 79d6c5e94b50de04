/*
 * Parses a reply into a Rsp envelope holding a list of DataDetail.DataDetailBean, then onResponse
 * routes it by desc to the success or failure hook a subclass writes.
 */
package com.calmeto.smartclient.utils.response;

import com.calmeto.smartclient.eneity.DataDetail;
import com.calmeto.smartclient.eneity.Rsp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * A reply whose dat is a list of time-keyed values: the list on "ERR_NONE", else the envelope.
 */
public abstract class DataDetailJsonCallback extends Callback<Rsp<List<DataDetail.DataDetailBean>>> {
    @Override
    public Rsp<List<DataDetail.DataDetailBean>> parseNetworkResponse(Response response, int id) throws Exception {
        // The TypeToken carries the nested generic type into Gson, so each list element is built
        // as a DataDetailBean.
        Rsp<List<DataDetail.DataDetailBean>> rsp = new Gson().fromJson(response.body().string(), new TypeToken<Rsp<List<DataDetail.DataDetailBean>>>() {
        }.getType());
        // An empty body parses to null, and throwing here keeps onResponse from dereferencing it.
        if (rsp == null) throw new IOException("empty reply");
        return rsp;
    }

    @Override
    public void onResponse(Rsp<List<DataDetail.DataDetailBean>> rsp, int id) {
        // Only an exact ERR_NONE succeeds, and a missing list is passed on as an empty one.
        if ("ERR_NONE".equals(rsp.desc)) onServerRspSuccess(rsp.dat == null ? new ArrayList<>() : rsp.dat, id);
        else onServerRspException(rsp, id);
    }

    public abstract void onServerRspSuccess(List<DataDetail.DataDetailBean> dataDetail, int id);

    public abstract void onServerRspException(Rsp ret, int what);
}
