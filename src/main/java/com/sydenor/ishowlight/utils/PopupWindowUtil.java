/*
 * Shows a content view in a focusable PopupWindow of fixed width, centred horizontally, above or
 * below an anchor view. The popup goes on whichever side has more room, judged by whether the
 * anchor's bottom edge lies in the lower half of the screen, and its height is clamped to the
 * space available there. The constructor builds the window through init, and show positions it on
 * each call. Dismissal is forwarded to an optional listener, which can be set at any time because
 * the listener field is read only when the popup is dismissed.
 */
package com.sydenor.ishowlight.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.ui.interfaces.OnDismissListener;

public class PopupWindowUtil {

    private PopupWindow popupWindow;

    private final View contentView;

    private final int width;

    private OnDismissListener onDismissListener;

    public PopupWindowUtil(View contentView, View relayView, int width){
        this.contentView = contentView;
        this.relayView = relayView;
        this.width = width;
        init();
    }

    private final View relayView;

    public void init(){
        // Height starts as MATCH_PARENT, but show replaces it with a measured and clamped value
        // before each display.
        popupWindow = new PopupWindow(contentView,width, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setAnimationStyle(R.style.AnimationTopFade);
        ColorDrawable dw = new ColorDrawable(0x00000000);    //实例化一个透明的ColorDrawable
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // The second call replaces the first, so SOFT_INPUT_ADJUST_RESIZE is the mode in effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(() -> {
            if(onDismissListener != null){
                onDismissListener.onDismiss();
            }
        });
    }

    public void show(Context context){
        Rect rect = new Rect();
        relayView.getGlobalVisibleRect(rect);
        // Measuring with UNSPECIFIED gives the content's natural height, which is then clamped to
        // the space available.
        contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        int h = contentView.getMeasuredHeight();
        // Centres the popup horizontally: a 1080-pixel-wide screen and a width of 800 give x =
        // 140.
        int x = (relayView.getResources().getDisplayMetrics().widthPixels - width) / 2;
        // With a screen height of 2000, an anchor bottom of 1200 is past the midpoint, so the
        // popup opens above the anchor.
        if (rect.bottom > relayView.getResources().getDisplayMetrics().heightPixels / 2) {
            int statusHeight = 0;
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = resources.getDimensionPixelSize(resourceId);
            int realHeight = SizeUtils.dp2px(6) + statusHeight;
            // The room above is the anchor's top minus the status-bar height and 6 dp. The popup's
            // top is placed at rect.top - h, so its bottom edge meets the anchor's top.
            h = Math.min(rect.top - realHeight, h);
            popupWindow.setHeight(h);
            popupWindow.showAtLocation(relayView, Gravity.NO_GRAVITY, x, rect.top - h);
        }else{
            int bottomSpace = SizeUtils.dp2px(76);
            // The room below stops 76 dp short of the screen's bottom edge.
            int realHeight = relayView.getResources().getDisplayMetrics().heightPixels - rect.bottom - bottomSpace;
            h = Math.min(realHeight, h);
            popupWindow.setHeight(h);
            popupWindow.showAtLocation(relayView, Gravity.NO_GRAVITY, x, rect.bottom);
        }
    }

    public void hide(){
        // Dismissing only when the popup is showing makes repeated calls harmless.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
