/*
 * Password entry dialog: OK with non-empty text passes that text to the registered listener and
 * closes the dialog. With empty text, OK only replaces the hint and recolours it, leaving the
 * dialog open. Cancel closes it without calling the listener.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.interfaces.OnSelectListener;

public class PWDialogFragment extends DialogFragment {
    private OnSelectListener mOnSelectListener;
    private EditText edtOnePassword;

    public static PWDialogFragment newInstance() {
        return new PWDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pw_dialog_fragment, container, false);
        edtOnePassword = root.findViewById(R.id.edtOnePassword);
        Button btn_ok = root.findViewById(R.id.btn_ok);
        // setOnSelectListener has to be called before a non-empty OK press, since
        // mOnSelectListener is used without a null check.
        btn_ok.setOnClickListener(v -> {
            String onePW = edtOnePassword.getText().toString();
            if (onePW.isEmpty()) {
                edtOnePassword.setHint("You Need to enter a password");
                edtOnePassword.setHintTextColor(getResources().getColor(R.color.c_f15a24));
            } else {
                mOnSelectListener.onSelect(onePW);
                dismiss();
            }
        });
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        return root;
    }

    public void setOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }
}
