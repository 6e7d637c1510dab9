/*
 * Shows a centred agreement dialog whose text links to the user agreement and the privacy policy,
 * and reports agree or refuse through a listener. Unlike the static dialogs here, it is an
 * instance: showCentreDialog stores the dialog so that close() can dismiss it later. The link
 * spans are set, coloured, and then swapped for underline-free spans before the text is shown.
 */
package cn.zalmelio.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.util.URLSpanNoUnderline;

public class FiringDialog {

    public interface FiringDialogListener {
        void onAgree();//同意

        void onRefuse();//不同意
    }

    private TextView agree_neirong, firing_refuse;
    private Button firing_agree;//同意，不同意
    private View inflate;
    private Dialog dialog;

    public void showCentreDialog(Context context, FiringDialogListener listener) {
        inflate = LayoutInflater.from(context).inflate(R.layout.dialog_firing, null);
        dialog = new Dialog(context, R.style.DialogCentre);
        // Taps outside the dialog do not cancel it, so the only exits are the two buttons or
        // close().
        dialog.setCanceledOnTouchOutside(false);//点击空白处不能取消
        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.show();

        agree_neirong = dialog.findViewById(R.id.agree_neirong);

        String s = "在使用我们的产品和服务前，请您先阅读并了解《用户协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(s);
        URLSpan userAgreement = new URLSpan("https://m.company.example/public/user-agreement?pkgId=cn.zalmelio.driver");
        URLSpan privacy = new URLSpan("https://m.company.example/public/privacy-right?pkgId=cn.zalmelio.driver");
        // The offsets are character indexes into the literal above. The range 22 to 26 covers the
        // four title characters inside the first pair of book-title brackets, and 29 to 33 covers
        // the second. Any change to the text must move these numbers.
        spannableString.setSpan(userAgreement, 22, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacy, 29, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
//设置颜色
        spannableString.setSpan(new ForegroundColorSpan(0xFF171498), 21, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF171498), 28, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spannable = removeUnderlines(spannableString);
//设置显示
        agree_neirong.setText(spannable);
//设置活动范围
        agree_neirong.setMovementMethod(LinkMovementMethod.getInstance());


        dialog.findViewById(R.id.firing_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAgree();
            }
        });

        dialog.findViewById(R.id.firing_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onRefuse();
            }
        });


    }

    /**
     * Replaces each URL span with a URLSpanNoUnderline for the same address and range, and returns
     * the same Spannable it changed. Other spans, such as the colours, stay in place. The array is
     * fetched once up front, so spans added inside the loop are not visited again.
     */
    public static Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());

            p_Text.setSpan(span, start, end, 0);
        }
        return p_Text;
    }

    //关闭dialog
    public void close() {

        // The check makes close() a no-op before showCentreDialog or after an earlier close.
        if (dialog != null) {
            dialog.dismiss();

            //对dialog进行空操作
            dialog = null;


        }

    }
}
