/*
 * Shows a full-width bottom sheet with three choices: take a picture, pick from the album, or
 * cancel. Each tap goes to one method of the listener. A single static call builds, shows and
 * wires the dialog, so callers keep no reference to it. Each button dismisses the dialog before
 * calling its callback.
 */
package cn.zalmelio.driver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.zalmelio.driver.R;

public class CPDialogView {

    public interface windowDialogListener{
        void onPicture();//拍照
        void onPhotoAlbum();//从相册中获取
        void onDismiss();//取消

    }
    /**
     * The listener must be non-null, because every button calls it without a check.
     */
    public static void CPDialogView (Activity activity, windowDialogListener listener){
        final  Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        View inflate = View.inflate(activity, R.layout.cp_dialog_layout, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setWindowAnimations(R.style.BottomAnimStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // This later call replaces the centre gravity set before show, so the window ends up
        // anchored to the bottom edge.
        window.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.cp_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onPicture();
            }
        });

        dialog.findViewById(R.id.cp_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onPhotoAlbum();
            }
        });

        dialog.findViewById(R.id.cp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDismiss();
            }
        });

    }
}
