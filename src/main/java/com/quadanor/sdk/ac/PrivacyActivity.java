/*
 * Shows a privacy policy text chosen by the device's country. The activity closes with RESULT_OK
 * only after the user ticks the agree box and presses the agree action.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quadanor.sdk.Comm;

import java.util.Locale;

public class PrivacyActivity extends Activity {
    private Context mContext; // 当前实例对象

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Comm.getLayoutResIDByName(mContext,"activity_privacy"));
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // getCountry() gives two-letter codes; Malaysia ("MY") gets the Chinese text.
        String Country =java.util.Locale.getDefault().getCountry().toUpperCase();
        String FileName="";
        // Example: a default locale of zh_TW gives "TW" and loads privacy_TW.txt, while any
        // country not listed loads privacy_EN.txt.
        switch (Country) {
            case "CN":
                FileName ="privacy_CN.txt";
                break;
            case "TW":
                FileName ="privacy_TW.txt";
                break;
            case "HK":
                FileName ="privacy_HK.txt";
                break;
            case "MY":
                FileName ="privacy_CN.txt";
                break;
            default:
                FileName ="privacy_EN.txt";
                break;
        }

        // The text is read from the app assets under the GMPrivacy folder.
        String PrivacyTXT = Comm.getAssetsFile(mContext, "GMPrivacy/"+FileName);
        EditText edit = findViewById(Comm
                .getIdResIDByName(mContext, "txtPrivacy"));
        edit.setText(PrivacyTXT);
    }

    public void AgreePrivacy_Event(View view) {
        CheckBox cbAgree = findViewById(Comm
                .getIdResIDByName(mContext, "cbAgree"));
        // If the box is unchecked, nothing happens and the screen stays open, so declining needs
        // another way out.
        if (cbAgree.isChecked()) {
            Log.i("", "同意用戶隱私政策");
            // No data intent is returned; the caller only sees RESULT_OK.
            setResult(RESULT_OK, null);
            finish();
        }
    }
}
