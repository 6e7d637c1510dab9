/*
 * Shows a bottom sheet asking whether to dial a given number. The prompt text itself acts as the
 * call button, and there is a separate cancel button. One static call builds, shows and wires the
 * dialog, and each tap dismisses it before notifying the listener. The listener gets no arguments,
 * so the caller must already hold the number it wants to dial.
 */
package cn.zalmelio.driver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zalmelio.driver.R;

public class CallDialog {

    public interface CallDialogListener{
        void onPhoneNum();//电话
        void onDismiss();//取消

    }
    public static void CallDialog (Activity activity, String phonemuns , CallDialogListener listener){
        final  Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        View inflate = View.inflate(activity, R.layout.call_dialog_layout, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setWindowAnimations(R.style.BottomAnimStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView phonemun = dialog.findViewById(R.id.call_take_phonemun);
        // The number is appended after a fixed prompt, so a null number prints as the text "null".
        phonemun.setText("是否拨打 "+phonemuns);
        // This replaces the centre gravity set before show, leaving the sheet at the bottom.
        window.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.call_take_phonemun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onPhoneNum();
            }
        });



        dialog.findViewById(R.id.call_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDismiss();
            }
        });

    }
}
