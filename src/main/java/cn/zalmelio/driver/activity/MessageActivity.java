/*
 * Screen with a number field and a button that returns a JSON result to its caller. When the field
 * is not empty, the click builds an object with a fresh random UUID as account and a fixed masked
 * string as phoneNumber, sets it as the "result" extra with result code 1, and finishes. An empty
 * field leaves the screen open with no result.
 */
package cn.zalmelio.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zalmelio.driver.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity {

    private Button mAuthButton;
    private EditText mNumberEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mAuthButton = findViewById(R.id.auth_btn);
        mNumberEt = findViewById(R.id.et_number);

        mAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mNumberEt.getText().toString();
                // The typed number is only checked for emptiness; its text is not put into the
                // result.
                if (!TextUtils.isEmpty(phone)) {
                    JSONObject resultObj = new JSONObject();
                    try {
                        resultObj.put("account", UUID.randomUUID().toString());
                        resultObj.put("phoneNumber", "***********");
                    } catch (JSONException e) {
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result", resultObj.toString());
                    // Result code 1, not RESULT_OK (-1), so the caller must check for 1.
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }
}
