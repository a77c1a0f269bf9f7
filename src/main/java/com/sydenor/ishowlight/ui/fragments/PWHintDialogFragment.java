/*
 * Dialog offering three choices, each of which closes the dialog and then reports a code to the
 * nested listener: 1 for changePw_btn, 2 for clearPw_btn and 3 for cancel.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydenor.ishowlight.R;

public class PWHintDialogFragment extends DialogFragment {
    private OnSelectListener mOnSelectListener;

    public static PWHintDialogFragment newInstance() {
        return new PWHintDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pw_hint_dialog, container, false);
        // Every button calls mOnSelectListener without a null check, so setOnSelectListener must
        // run before the dialog is shown.
        root.findViewById(R.id.changePw_btn).setOnClickListener(v -> {
            dismiss();
            mOnSelectListener.onSelect(1);
        });
        root.findViewById(R.id.clearPw_btn).setOnClickListener(v -> {
            dismiss();
            mOnSelectListener.onSelect(2);
        });
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            mOnSelectListener.onSelect(3);
        });
        return root;
    }

    public void setOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    /**
     * Receives the code 1, 2 or 3 of the button that was pressed.
     */
    public interface OnSelectListener {
        void onSelect(int cmd);
    }
}
