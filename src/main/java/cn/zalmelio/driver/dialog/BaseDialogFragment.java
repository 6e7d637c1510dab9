/*
 * Base dialog fragment with a fixed template order. onCreate sets the no-title style and
 * cancelability. onCreateView inflates the subclass layout into view and then calls initView,
 * initData and initListener in that order. onStart styles the dialog window according to the
 * position given to the constructor. Subclasses can rely on view being set before any of the three
 * init hooks runs.
 */
package cn.zalmelio.driver.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.zalmelio.driver.R;

/**
 * 弹窗基类：子类给出布局和初始化，位置由 DialogPosition 决定
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public enum DialogPosition {
        BOTTOM, CENTER
    }

    private final DialogPosition position;
    private final boolean cancelable;   // 是否可点返回键或外部取消
    /**
     * Assigned in onCreateView before the init hooks run; null before that point.
     */
    protected View view;

    public BaseDialogFragment(DialogPosition position, boolean cancelable) {
        this.position = position;
        this.cancelable = cancelable;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(cancelable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        initListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window styling waits until onStart because the dialog and its window exist by then;
        // getDialog is null when the fragment is not shown as a dialog, and that case is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A transparent background lets the layout's own background show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (position == DialogPosition.BOTTOM) {
            window.setGravity(Gravity.BOTTOM);
            // Bottom dialogs span the full width and wrap their content height; centred dialogs
            // keep the default window size.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
        } else {
            window.setGravity(Gravity.CENTER);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
