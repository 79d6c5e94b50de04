package com.calmeto.smartclient.utils.response;

import com.calmeto.smartclient.eneity.Rsp;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.ParameterizedType;

/**
 * Splits a reply on its envelope: "ERR_NONE" gives the whole reply parsed into T, the type
 * argument of the (anonymous) subclass; any other desc gives the envelope.
 */
public abstract class ServerJsonGenericsCallback<T> extends StringCallback {
    @Override
    public void onResponse(String response, int id) {
        T model;
        Rsp rsp;
        try {
            Gson gson = new Gson();
            rsp = gson.fromJson(response, Rsp.class);
            if (rsp == null) throw new JsonParseException("empty reply");
            model = "ERR_NONE".equals(rsp.desc)
                    ? gson.fromJson(response, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0])
                    : null;
        } catch (JsonParseException e) {
            onError(null, e, id);
            return;
        }
        if (model != null) onServerRspSuccess(model);
        else onServerRspException(rsp);
    }

    public abstract void onServerRspSuccess(T response);

    public abstract void onServerRspException(Rsp rsp);
}
