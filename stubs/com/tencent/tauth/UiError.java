// Stand-in for the QQ open SDK (needs the QQ app; not served): a failed QQ request.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
