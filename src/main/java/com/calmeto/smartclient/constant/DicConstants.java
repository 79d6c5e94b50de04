package com.calmeto.smartclient.constant;

import android.content.Context;
import android.widget.Toast;

import com.calmeto.smartclient.eneity.Rsp;

/**
 * Tells the user about a failed server reply.
 */
public class DicConstants {
    /** Shows the error of a failed reply and returns its text. */
    public static String getValue(Context context, Rsp rsp) {
        String text = rsp.desc;
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        return text;
    }
}
