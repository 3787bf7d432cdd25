/*
 * Non-cancellable dialog with two buttons. Each button dismisses the dialog first and then calls
 * the matching listener method, if a listener is set. Back presses and outside touches are
 * ignored, so a button is the only way to close it.
 */
package com.dorsanix.union.view.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dorsanix.union.R;

/**
 * 隐私政策弹框：同意或不同意。
 */
public class PrivacyDialog extends Dialog {
    private InterfaceListener interfaceListener;

    public interface InterfaceListener {
        void onSubmitClick();

        void onCancelClick();
    }

    public PrivacyDialog(Context context) {
        super(context, R.style.mainDownLoadStyle);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        Button submit = findViewById(R.id.btn_privacy_submit);
        Button cancel = findViewById(R.id.btn_privacy_cancel);
        submit.setOnClickListener(v -> {
            dismiss();
            // The listener is read at click time, so it may be set before or after show. With no
            // listener set, a click only dismisses.
            if (interfaceListener != null) {
                interfaceListener.onSubmitClick();
            }
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            if (interfaceListener != null) {
                interfaceListener.onCancelClick();
            }
        });
    }

    public void setInterfaceListener(InterfaceListener interfaceListener) {
        this.interfaceListener = interfaceListener;
    }
}
