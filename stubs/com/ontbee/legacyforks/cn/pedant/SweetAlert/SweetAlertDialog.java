package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

/** Stand-in for the legacy-forks SweetAlertDialog: hands on to the cn.pedant library. */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }
}
