/*
 * Started service that downloads the APK at the url extra into update.apk in the app's external
 * downloads directory, or internal files when that is unavailable. It logs progress and posts the
 * File on the default EventBus once the whole body is written. Each start request stops the
 * service with its own startId when its download ends, whether it succeeded or failed. stopSelf
 * with a startId has no effect once a newer start has arrived, so a later request is not cut short
 * by an earlier one finishing.
 */
package cn.zalmelio.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.zalmelio.driver.listener.ProgressListener;
import cn.zalmelio.driver.util.HttpOkhUtils;
import cn.zalmelio.driver.util.Log.LogUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @desc 下载安装包的服务：下载完成后通过 EventBus 发出文件（MainActivity 负责安装）
 */
public class DownloadService extends Service {

    /**
     * Progress is only logged; total is -1 when the server sends no length, and a 1 MB body read
     * in full 8192-byte chunks gives 128 calls before the final done call.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long progress, long total, boolean done) {
            LogUtils.d("下载进度：" + progress + "/" + total + (done ? " 完成" : ""));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A start without a url ends that request immediately and downloads nothing.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The external directory is null when shared storage is unavailable, so internal storage
        // is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The name is fixed, so each new download overwrites the previous file.
        final File file = new File(dir, "update.apk");
        // OkHttp 的回调在工作线程执行
        HttpOkhUtils.getInstance().download(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("下载失败：" + e);
                stopSelf(startId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    // A non-2xx status becomes an IOException, so it takes the same logging path
                    // as network errors and no event is posted.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        progressListener.onProgress(sum, total, false);
                    }
                    fos.flush();
                    progressListener.onProgress(sum, total, true);
                    // EventBus delivers on the posting thread, here OkHttp's worker thread, unless
                    // the subscriber asks for another thread mode.
                    EventBus.getDefault().post(file);
                } catch (IOException e) {
                    LogUtils.d("下载失败：" + e);
                } finally {
                    response.close();
                    stopSelf(startId);
                }
            }
        });
        // With START_NOT_STICKY the service is not restarted if its process is killed, and an
        // unfinished download is lost.
        return START_NOT_STICKY;
    }
}
