/*
 * Shows one of three help images full screen in a dialog with no title bar, chosen by an int that
 * newInstance puts in the arguments and onCreate reads back. onCreateView loads that image into a
 * zoomable view at a start scale taken from the screen width, and the close icon dismisses the
 * dialog.
 */
package com.sydenor.ishowlight.ui.fragments;

import android.app.DialogFragment;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sydenor.ishowlight.R;

import java.math.BigDecimal;

public class HelpFragment extends DialogFragment {

    private int index = 1;

    /**
     * Passing the index through the arguments bundle lets it survive the system recreating the
     * fragment, which a constructor argument would not.
     */
    public static HelpFragment newInstance(int index) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // This overwrites the field's default of 1. getInt yields 0 if the key is absent, and then
        // no image is set.
        index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);
        // An index outside 1 to 3 matches no case and leaves the view without an image.
        switch (index){
            case 1:
                imageView.setImage(ImageSource.resource(R.mipmap.help_password), new ImageViewState(calDisplayScale(), new PointF(0,0),0));
                break;
            case 2:
                imageView.setImage(ImageSource.resource(R.mipmap.help_group), new ImageViewState(calDisplayScale(), new PointF(0,0),0));
                break;
            case 3:
                imageView.setImage(ImageSource.resource(R.mipmap.help_chasing), new ImageViewState(calDisplayScale(), new PointF(0,0),0));
                break;
        }
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        // The start scale fits the width; on screens narrower than 1080 px it is below 1.
        imageView.setMinScale(Math.min(1.0f, calDisplayScale()));

        return view;
    }

    // Scale relative to a 1080px wide screen, rounded to two decimals
    private float calDisplayScale(){
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, 720 px gives 0.666… and so 0.67, while 135 px gives exactly 0.125, which
        // ROUND_HALF_DOWN takes to 0.12.
        BigDecimal s = new BigDecimal(metrics.widthPixels*1.0/1080).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        return s.floatValue();
    }

}
