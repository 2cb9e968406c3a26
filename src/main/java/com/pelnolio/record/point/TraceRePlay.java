/*
 * Replays a list of map points on a worker thread and hands each point, then a finish signal, to
 * the listener on the main thread. run() posts one message per point and then waits intervalMillis
 * before the next. pause() sets a flag that makes the loop block after its current wait until
 * resume() clears the flag and wakes it. The handler holds the replay only weakly, so messages
 * that arrive after it is collected are dropped. run() blocks between points while callbacks go
 * through the main looper, so calling it on the main thread would hold every callback until it
 * returns.
 */
package com.pelnolio.record.point;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * TraceRePlay绘制轨迹，根据数据给定的条件，在地图上绘制出轨迹回放
 */
public class TraceRePlay implements Runnable {
    private List<LatLng> points; //轨迹点
    private long intervalMillis; // 轨迹点之间的时间间隔（毫秒）
    /**
     * Set by pause() and read by run() after each interval wait, so the next point waits for
     * resume().
     */
    private boolean paused = false;
    /**
     * Checked only at the start of run(); setting it during a replay does not stop the loop.
     */
    private boolean disabled = false;
    private PlayListener listener;//轨迹绘制监听
    private TraceRePlayHandler handler;

    /**
     * 构造函数,初始化数据
     *
     * @param points         轨迹点，为null时不回放
     * @param intervalMillis 轨迹点之间的时间间隔（毫秒）
     * @param listener       轨迹绘制监听，可为空或者null
     */
    public TraceRePlay(List<LatLng> points, long intervalMillis, PlayListener listener) {

        this.points = points;
        this.intervalMillis = intervalMillis;
        this.listener = listener;
        this.handler = new TraceRePlayHandler(this);
    }

    /**
     * 暂停回放动画
     */
    public void pause() {
        paused = true;
    }

    /**
     * Takes effect from the next wait; a wait already under way keeps its old length.
     */
    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * 继续回放
     */
    public void resume() {

        synchronized (this) {
            paused = false;
            // Also ends an interval wait early, so resuming during a wait posts the next point at
            // once.
            notifyAll();
        }
    }

    /**
     * 开启线程，绘制一条轨迹回放动画
     */
    @Override
    public void run() {
        if (disabled) {
            return;
        }
        if (null == points) {
            return;
        }

        for (int i = 0; i < points.size(); i++) {

            LatLng latLng = points.get(i);
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = latLng;
            message.arg1 = i;
            handler.sendMessage(message);

            // The finish message is queued right after the last point's message and before the
            // final wait, so with three points the listener gets indexes 0, 1 and 2 and then
            // onFinish with no pause between them.
            if (i == points.size() - 1) {
                Message lastMsg = handler.obtainMessage();
                lastMsg.what = 2;
                handler.sendMessage(lastMsg);
            }

            try {
                synchronized (this) {
                    // An interval of 0 makes this an untimed wait, so the loop stalls until
                    // resume() notifies.
                    wait(intervalMillis);
                }
                synchronized (this) {
                    while (paused) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt cancels the replay: the loop ends here.
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * 轨迹回放监听器
     */
    public interface PlayListener {
        /**
         * 轨迹回放点监听
         *
         * @param location 位置点
         * @param index    位置点的索引
         */
        void onPoint(LatLng location, int index);

        /**
         * 轨迹回放动画执行完的回调
         */
        void onFinish();
    }

    /**
     * Runs on the main looper: what 1 carries a point in obj and its index in arg1, and what 2
     * signals the end.
     */
    static class TraceRePlayHandler extends Handler {
        WeakReference<TraceRePlay> mTraceRePaly;

        public TraceRePlayHandler(TraceRePlay traceRePlay) {
            super(Looper.getMainLooper());
            mTraceRePaly = new WeakReference<>(traceRePlay);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A collected replay means nobody is left to notify, so the message is ignored.
            TraceRePlay innertraceRePlay = mTraceRePaly.get();
            if (innertraceRePlay == null) {
                return;
            }
            switch (msg.what) {

                case 1:
                    LatLng latLng = (LatLng) msg.obj;
                    int index = msg.arg1;
                    if (innertraceRePlay.listener != null) {
                        innertraceRePlay.listener.onPoint(latLng, index);
                    }
                    break;
                case 2:
                    if (innertraceRePlay.listener != null) {
                        innertraceRePlay.listener.onFinish();
                    }
                    break;

            }
        }
    }
}
