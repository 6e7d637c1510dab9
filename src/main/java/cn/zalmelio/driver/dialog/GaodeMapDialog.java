/*
 * Shows a bottom sheet with one map-app choice and a cancel button. It reuses the call dialog's
 * layout and replaces the prompt with a fixed label. One static call builds, shows and wires the
 * dialog, and each tap dismisses it before calling the matching listener method.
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

public class GaodeMapDialog {

    public interface GaodeMapDialogListener{
        void onGaode();
        void onDismiss();//取消

    }
    public static void GaodeMapDialog (Activity activity , GaodeMapDialogListener listener){
        final  Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        View inflate = View.inflate(activity, R.layout.call_dialog_layout, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setWindowAnimations(R.style.BottomAnimStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // The shared layout's prompt view is relabelled here and also serves as the choice button
        // wired below.
        TextView phonemun = dialog.findViewById(R.id.call_take_phonemun);
        phonemun.setText("高德地图 ");
        // As in the call dialog, this replaces the centre gravity set before show, leaving the
        // sheet at the bottom.
        window.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.call_take_phonemun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onGaode();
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
