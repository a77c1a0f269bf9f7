/*
 * Dialog that shows the number passed to newInstance in a formatted hint line and asks for a
 * password. OK with non-empty text hands that text to the registered listener and closes the
 * dialog. OK with empty text only changes the field's hint and hint colour, so the dialog stays
 * open. Cancel closes it without calling the listener.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.interfaces.OnSelectListener;

public class PWChangeDialogFragment extends DialogFragment {
    private int num;
    private OnSelectListener mOnSelectListener;
    private EditText edtOnePassword;

    /**
     * The number is put into the arguments bundle, which onCreate reads back.
     */
    public static PWChangeDialogFragment newInstance(int num) {
        PWChangeDialogFragment fragment = new PWChangeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null unless the fragment was created through newInstance, so other
        // construction fails here.
        num = getArguments().getInt("num");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pw_change_dialog_fragment, container, false);
        edtOnePassword = root.findViewById(R.id.edtOnePassword);
        TextView txt_oldPw = root.findViewById(R.id.txt_oldPw);

        txt_oldPw.setText(getString(R.string.hint_cur_psw, num));

        Button btn_ok = root.findViewById(R.id.btn_ok);
        // The listener must be set through setOnSelectListener before OK is pressed with text,
        // because it is called without a null check.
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
