/*
 * Shows the photo-source dialog. Choosing the camera creates a file in the app's pictures
 * directory, stores its content URI in the static imageUri and starts the camera with request code
 * 1. Choosing the album opens the image picker with request code 2. The calling activity reads the
 * outcome in onActivityResult; for code 1 the image is at imageUri rather than in the returned
 * intent.
 */
package cn.zalmelio.driver.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import cn.zalmelio.driver.dialog.CPDialogView;

/**
 * 拍照 / 相册选图：拍照请求码 1，相册请求码 2（MainActivity.onActivityResult 读取）。
 */
public class ImgUtil {

    // 拍照保存的图片地址
    public static Uri imageUri;

    public static void choicePhoto(Activity activity) {
        CPDialogView.CPDialogView(activity, new CPDialogView.windowDialogListener() {
            @Override
            public void onPicture() {
                // 拍照
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "IMG_" + System.currentTimeMillis() + ".jpg");
                // Each camera choice overwrites imageUri, so only the latest shot can be found,
                // and the value is lost if the process dies while the camera is open.
                imageUri = FileProvider.getUriForFile(activity, "cn.zalmelio.driver.FileProvider", file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The grant flags let the camera app write into the file through the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, 1);
            }

            @Override
            public void onPhotoAlbum() {
                // 从相册中获取
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 2);
            }

            @Override
            public void onDismiss() {
            }
        });
    }
}
