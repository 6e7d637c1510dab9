/*
 * Launches the camera to write into a file shared through a FileProvider, then stamps the current
 * time onto the returned photo and saves a second JPEG beside it. photoFile links the steps:
 * onCreate creates it, onSaveInstanceState keeps its path across recreation, onCreate restores it,
 * and onActivityResult reads it. Each camera result ends the activity with result code 44. The
 * edit_one extra holds the marked file's path, or "0" when the shot was cancelled, the file is
 * missing, or decoding or writing failed.
 */
package cn.zalmelio.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 水印相机：拍照后在照片上写入拍摄时间，保存后以结果码 44 返回路径（extra "edit_one"，失败为 "0"）。
 */
public class WaterMarkActivity extends Activity {

    /**
     * Results from other request codes are ignored in onActivityResult.
     */
    private static final int TAKE_PHOTO = 100;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launching the camera again here would start a second capture, so only the saved path is
        // restored and the pending result is awaited.
        if (savedInstanceState != null) {
            // 页面被系统回收后重建：相机已经启动过
            photoFile = new File(savedInstanceState.getString("photo"));
            return;
        }
        // The millisecond timestamp keeps each shot's name distinct inside the app's private
        // pictures directory.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "cn.zalmelio.driver.FileProvider", photoFile));
        // The grant flags let the camera app write into photoFile through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo", photoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) {
            return;
        }
        String path = "0";
        // Both checks are needed: RESULT_OK alone does not prove the camera actually wrote the
        // file.
        if (resultCode == RESULT_OK && photoFile.exists()) {
            path = saveWaterMark();
        }
        Intent intent = new Intent();
        intent.putExtra("edit_one", path);
        setResult(44, intent);
        finish();
    }

    // 加水印并保存，返回保存路径，失败返回 "0"
    private String saveWaterMark() {
        Bitmap photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        if (photo == null) {
            return "0";
        }
        // Decoded bitmaps are not mutable, so a mutable ARGB_8888 copy is made for the Canvas, and
        // the original is recycled at once to free its memory.
        Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        photo.recycle();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text scales with the photo: a 4000 px wide image gets 200 px text, drawn at x ≈ 133 with
        // its baseline 200 px above the bottom edge.
        paint.setTextSize(bitmap.getWidth() / 20f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        canvas.drawText(time, bitmap.getWidth() / 30f, bitmap.getHeight() - paint.getTextSize(), paint);
        // The mark_ prefix leaves the original photo in place next to the marked copy.
        File file = new File(photoFile.getParent(), "mark_" + photoFile.getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
}
