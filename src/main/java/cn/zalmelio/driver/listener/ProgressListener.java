package cn.zalmelio.driver.listener;

/**
 * @desc 监听文件下载进度回调接口
 */
public interface ProgressListener {
    /**
     * 通知进度，可以在这里更新ui
     *
     * @param progress   已经下载或上传字节数
     * @param total      总字节数
     * @param done       是否完成
     */
    void onProgress(long progress, long total, boolean done);
}
