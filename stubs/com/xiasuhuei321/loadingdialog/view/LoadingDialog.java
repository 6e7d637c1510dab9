package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 加载框库的替代实现（原库无处可取）：一个显示加载文字的 Dialog。
 */
public class LoadingDialog {
    private final Dialog mDialog;
    private final TextView mText;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        // Unlike the library's dialog, no animated loading indicator is drawn; only the text
        // shows.
        mText = new TextView(context);
        int p = (int) (16 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(p, p, p, p);
        mDialog.setContentView(mText);
    }

    // 设置加载文字
    public LoadingDialog setLoadingText(String text) {
        mText.setText(text);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void close() {
        mDialog.dismiss();
    }
}
