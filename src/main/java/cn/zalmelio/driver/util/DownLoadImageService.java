/*
 * Runnable that, on whatever thread runs it, fetches the image at url, decodes it and re-encodes
 * it as quality-100 JPEG into the public Pictures directory under a millisecond name. It then asks
 * the media scanner to index the file. Success is reported twice, first with the File and then
 * with the Bitmap; an exception in any step calls onDownLoadFailed instead. All callbacks run on
 * that same thread, so UI work has to be posted to the main thread.
 */
package cn.zalmelio.driver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载线程：下载图片并保存到系统相册目录。
 */
public class DownLoadImageService implements Runnable {

    private Context context;
    private String url;
    private ImageDownLoadCallBack callBack;

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        try {
            // This is a blocking network call, so running it on the main thread raises
            // NetworkOnMainThreadException, which the catch turns into a failure callback.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // 保存到相册目录
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Two saves in the same millisecond get the same name and the later one overwrites the
            // earlier.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // 通知图库更新
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            callBack.onDownLoadSuccess(file);
            callBack.onDownLoadSuccess(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onDownLoadFailed();
        }
    }

    public interface ImageDownLoadCallBack {
        void onDownLoadSuccess(File file);

        void onDownLoadSuccess(Bitmap bitmap);

        void onDownLoadFailed();
    }
}
