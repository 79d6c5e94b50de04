package com.calmeto.smartclient.constant;

import android.content.Context;

import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.utils.Utils;

/**
 * Tells the user about a failed server reply.
 */
public class DicConstants {
    /** Shows the error of a failed reply and returns its text. */
    public static String getValue(Context context, Rsp rsp) {
        String text = Utils.getErrMsg(context, rsp.err, rsp.desc);
        CustomToast.longToast(context, text);
        return text;
    }
}
