package com.sydenor.ishowlight.data.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.Constants;

/**
 * 在线设备检测计时器
 *
 * One tick a second on the main looper. Each tick sends MSG_RECYCLE_DETECT to the last handler
 * given to connected, with arg1 = the running count; the handler works on count % 20.
 */
public class SelectModel {
    private static final long TICK_MS = 1000L;

    private static SelectModel selectModel;

    private final Handler mTicker = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private Handler mHandler;
    private boolean isStart = false;
    // Starts paused: the first togglePause call comes from the first onResume.
    private boolean isPause = true;
    private int num = 0;

    private SelectModel() {
    }

    public static synchronized SelectModel getSelectModel() {
        if (selectModel == null) {
            selectModel = new SelectModel();
        }
        return selectModel;
    }

    public boolean isStart() {
        return isStart;
    }

    /**
     * Always takes the handler as the new target; the ticker itself starts only on the first call.
     */
    public void connected(Handler handler) {
        mHandler = handler;
        if (!isStart) {
            isStart = true;
            num = 0;
            if (!isPause) {
                mTicker.postDelayed(mTick, TICK_MS);
            }
        }
    }

    /**
     * Called once in onResume and once in onPause, so each call flips between paused and running.
     * No tick runs while paused.
     */
    public void togglePause(App app) {
        isPause = !isPause;
        mTicker.removeCallbacks(mTick);
        if (!isPause && isStart) {
            mTicker.postDelayed(mTick, TICK_MS);
        }
    }

    /**
     * Sets the count last sent; the next tick sends num + 1. onResume sets 2 so the lists are
     * refreshed, and select and query sent, within the next seconds.
     */
    public void setNum(int num) {
        this.num = num;
    }

    private void tick() {
        if (isPause || !isStart) {
            return;
        }
        num++;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(Constants.MSG_RECYCLE_DETECT);
            msg.arg1 = num;
            mHandler.sendMessage(msg);
        }
        mTicker.postDelayed(mTick, TICK_MS);
    }
}
