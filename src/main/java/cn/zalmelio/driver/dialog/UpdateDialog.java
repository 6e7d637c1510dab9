/*
 * Bottom-positioned dialog fragment with cancel and confirm buttons. It supplies the layout id and
 * the view and listener setup methods that BaseDialogFragment declares, reading buttons from the
 * inherited view. The choice goes to a listener set with setListener.
 */
package cn.zalmelio.driver.dialog;

import android.view.View;
import android.widget.TextView;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.listener.ConfirmDialogListener;

public class UpdateDialog extends BaseDialogFragment {

    private TextView cancel,confirm;

    private ConfirmDialogListener listener;

    /**
     * Returns this so the call can be chained after construction.
     */
    public UpdateDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public UpdateDialog() {
        super(DialogPosition.BOTTOM,false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void initView() {
        cancel = view.findViewById(R.id.cancel);
        confirm = view.findViewById(R.id.confirm);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, the reverse of the other dialogs here.
                // setListener must have been called first, because the listener is used without a
                // check.
                listener.onCancel();
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
    }
}
