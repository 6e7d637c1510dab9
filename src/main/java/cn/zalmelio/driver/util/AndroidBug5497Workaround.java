/*
 * Registers a global layout listener on the decor view. On each layout pass it compares the
 * visible window height with the last one seen. When the height changes, it sets the first child
 * of the content container to the visible height while the keyboard appears open, or back to
 * MATCH_PARENT otherwise. The instance stays reachable through that listener.
 */
package cn.zalmelio.driver.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * @desc 解决全屏/沉浸式下软键盘弹出时页面不随之调整高度的问题（Android bug 5497）。
 * 在 setContentView 之前调用：监听挂在 DecorView 上，每次布局时再去找内容区的子 View。
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final Activity activity;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View child = content.getChildAt(0);
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // The visible display frame shrinks by the area the keyboard covers, so this is the height
        // actually usable by the page.
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = child.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Example: root 2000 px and keyboard leaving 1200 visible gives a difference of 800,
            // above 500, so the child becomes 1200 px; a 60 px status bar alone stays under the
            // quarter and resets to MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 键盘弹出
                params.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            child.requestLayout();
            // Recording the height makes the layout pass triggered by requestLayout, and later
            // unchanged passes, skip resizing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
