package cn.zalmelio.driver.listener;

/**
 * 确认弹窗点击事件
 */
public interface ConfirmDialogListener {
    /**
     * 确认
     */
    void onConfirm();

    /**
     * 取消
     */
    void onCancel();
}
