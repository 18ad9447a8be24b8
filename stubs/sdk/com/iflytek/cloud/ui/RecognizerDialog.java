// A stand-in for the iFlytek MSC speech SDK written for this project: the dictation dialog, where
// text typed into its field stands in for speech.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
    private final Map<String, String> mParams = new HashMap<>();
    private final EditText mInput;
    private RecognizerDialogListener mListener;

    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView link = new TextView(context);
        link.setTag("textlink");
        link.setText("Type the words instead of speaking");
        root.addView(link);
        mInput = new EditText(context);
        mInput.setSingleLine();
        mInput.setHint("Words");
        root.addView(mInput);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm);
        setContentView(root);
        if (listener != null) listener.onInit(0);
    }

    /**
     * Values are only stored and never read, so language, accent or domain change nothing here,
     * unlike the SDK's dialog, where they set up the recognition.
     */
    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    /** Hands the typed text on as the last dictation result, in the service's JSON form. */
    private void confirm() {
        String text = mInput.getText().toString();
        mInput.setText("");
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}";
        // Exactly one result is sent, marked as the last; onError is never called in this stub.
        if (mListener != null) mListener.onResult(new RecognizerResult(json), true);
        dismiss();
    }

    public void destroy() {
        mListener = null;
    }
}
