// Stand-in for the QQ open SDK (needs the QQ app; not served): what a QQ request reports back.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
