/*
 * Shows a full-width login sheet at the bottom of the screen and reports the choice through a
 * callback: the static method builds and shows a new Dialog, then wires two buttons that each
 * dismiss it before calling one listener method.
 */
package cn.zalmelio.driver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.zalmelio.driver.R;

public class WXLoginDialog {

    /**
     * Every call builds a separate Dialog; the listener must be non-null since both handlers call
     * it.
     */
    public static void WXLoginDialog(Activity activity, WXWXLoginDialogListener listener) {
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        View view = View.inflate(activity, R.layout.wx_login_dialog_layout, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        //  设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomAnimStyle);
        //  设置宽度为屏宽、靠近屏幕底部。
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();

        dialog.findViewById(R.id.login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the back key reaches neither listener method, as only these two
                // handlers call it.
                dialog.dismiss();
                listener.onLoginWX();
            }
        });
        dialog.findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDismiss();
            }
        });
    }

    public interface WXWXLoginDialogListener {
        void onLoginWX();

        void onDismiss();
    }
}
