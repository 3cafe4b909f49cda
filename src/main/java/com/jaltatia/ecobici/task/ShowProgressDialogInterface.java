package com.jaltatia.ecobici.task;

import com.jaltatia.ecobici.util.ShowDialogCallback;

public interface ShowProgressDialogInterface extends CallbackSetterInterface<ShowDialogCallback>{
    /**
     * Redeclares the inherited setter with the type argument fixed.
     */
    void setCallback(ShowDialogCallback callback);

    void showProgressDialog();
}
