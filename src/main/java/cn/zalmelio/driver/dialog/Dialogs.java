/*
 * Builds and shows a titled platform alert with a cancel button and a go-to-settings button, and
 * passes each tap to the caller's listener.
 */
package cn.zalmelio.driver.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {


    /**
     * 显示提示信息
     */
    public static void showTipDialog(Context context, String message, DialogInterface.OnClickListener settingsListener, DialogInterface.OnClickListener cancleListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");

        builder.setMessage(message);
        builder.setNegativeButton("取消", cancleListener);
        // The settings action uses the neutral slot, so the dialog has no positive button.
        builder.setNeutralButton("去设置", settingsListener);
        builder.create().show();
    }

}
