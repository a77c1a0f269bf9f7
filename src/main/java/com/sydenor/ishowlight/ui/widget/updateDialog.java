/*
 * A confirmation dialog that shows the given text with OK and Cancel buttons and a "never" check
 * box, passing each action to a ClickListenerInterface. The layout is inflated in onCreate, so its
 * views exist only once the dialog is first shown. Neither button closes the dialog; that is left
 * to the listener, which must be set before the user can touch anything.
 */
package com.sydenor.ishowlight.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.interfaces.ClickListenerInterface;

public class updateDialog extends Dialog implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Context context;
    /**
     * Text shown in the body, fixed when the dialog is constructed.
     */
    private final String content;

    private ClickListenerInterface clickListenerInterface;
    public updateDialog(Context context, String content) {
        super(context, R.style.updateDialog);
        this.context = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_dialog, null);
        this.setContentView(view);

        TextView tvContent = view.findViewById(R.id.tv_content);
        Button btnOk = view.findViewById(R.id.btn_ok);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        CheckBox cbIsNever = view.findViewById(R.id.cb_is_never);

        tvContent.setText(content);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        cbIsNever.setOnCheckedChangeListener(this);

        // The window is widened to 95% of the screen and centred; for example a 1080 px wide
        // screen gives 1026 px.
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = (int) (d.widthPixels * 0.95);
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered for clicks, so any other id falls through and
        // nothing happens.
        switch (v.getId()) {
            case R.id.btn_ok:
                clickListenerInterface.doConfirm();
                break;
            case R.id.btn_cancel:
                clickListenerInterface.doCancel();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on each change of the box, so the listener sees every toggle rather than only the
        // final state.
        clickListenerInterface.setIsSelect(isChecked);
    }
}
