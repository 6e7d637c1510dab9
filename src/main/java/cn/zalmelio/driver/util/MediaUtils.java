/*
 * Records microphone audio as AAC in an MPEG-4 file at targetDir/targetName. Callers set the
 * directory and name, call record, then end with stopRecordSave to keep the file or
 * stopRecordUnSave to delete it. Both stop paths go through stopRecord.
 */
package cn.zalmelio.driver.util;

import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类：录到 targetDir/targetName，停止时保存或删除。
 */
public class MediaUtils {

    private Activity activity;
    private int recorderType; // 0 录音（只有录音）
    private File targetDir;
    private String targetName;
    private MediaRecorder mediaRecorder;

    public MediaUtils(Activity activity) {
        this.activity = activity;
    }

    public void setRecorderType(int type) {
        this.recorderType = type;
    }

    public void setTargetDir(File file) {
        this.targetDir = file;
    }

    public void setTargetName(String name) {
        this.targetName = name;
    }

    public String getTargetFilePath() {
        return new File(targetDir, targetName).getAbsolutePath();
    }

    // 开始录音
    public void record() {
        // targetDir must be set before record is called; mkdirs also creates any missing parent
        // folders.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, output format, encoder, output file, then
        // prepare and start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(getTargetFilePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 停止录音并保存
    public void stopRecordSave() {
        stopRecord();
    }

    // 停止录音不保存：删除文件
    public void stopRecordUnSave() {
        stopRecord();
        // The path is rebuilt from the current fields, so changing the directory or name between
        // record and stop deletes a different file.
        File file = new File(getTargetFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    private void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音太短时 stop 会抛异常
            e.printStackTrace();
        }
        // release runs even after a failed stop, and nulling the field makes any further stop call
        // return at once.
        mediaRecorder.release();
        mediaRecorder = null;
    }
}
