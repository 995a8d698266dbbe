/*
 * Keeps one floating button in a window attached to an Activity's window, built from the first
 * context passed. show() posts a GetTokenRunnable that retries every 500 ms until the Activity's
 * decor view has a window token, and then adds the view. Dragging moves the view within screen
 * bounds. A release within 150 ms of the press counts as a click; on release the view then either
 * slides to the nearest side edge in a Timer-driven AnimationTimerTask, or, if it is already
 * tucked on the right, comes back by half its width. Either way, a message to handler tucks it
 * half off-screen 2.5 s later. mLayoutParams is shared and changed by the touch code, the timer
 * thread and hidePop.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class GarmeVikFloatView {

    public interface FloatingLayerListener {
        void onClick();

        void onClose();

        void onShow();
    }

    /**
     * Set by show() and display(). Cleared by hide() and close(), and by GetTokenRunnable when it
     * gives up without attaching.
     */
    public static boolean ISSHOW = false;

    /**
     * In milliseconds. Only the press duration decides a click; how far the finger moved is not
     * checked.
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;
    /**
     * The singleton; getInstance ignores the context on every call after the first.
     */
    private static GarmeVikFloatView sFloatingLayer;
    private static final String TAG = "HUCHIFLOATVIEW";

    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private View mPopView;
    private Context mContext;
    private long mLastTouchDownTime;
    private FloatingLayerListener mListener;

    private BigDecimal mStartClickTime;


    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;

    private float mPrevX,mPrevY;

    private Handler mHandler = new Handler();
    private int mWidth,mHeight;


    /**
     * Delay in ms between window-token attempts; show() also waits this long before the first one.
     */
    private int mGetTokenPeriodTime = 500;
    /**
     * 16 ms per slide step, about 60 steps per second.
     */
    private int mAnimationPeriodTime = 16;
    private Timer mAnimationTimer;
    private AnimationTimerTask mAnimationTask;
    private GetTokenRunnable mGetTokenRunnable;

    private boolean isMove = false;


    /**
     * Assigned mLayoutParams itself in hidePop(), not a copy, so changing it changes
     * mLayoutParams.
     */
    private WindowManager.LayoutParams halfPopLayoutParams;
    /**
     * The x of the last right-side tuck; on release it is compared with the current x to recognise
     * a view that is still tucked.
     */
    private static float stickRightX;
    /**
     * Set by each AnimationTimerTask constructor to the side it slides toward; hidePop() tucks
     * toward that side.
     */
    private static boolean isNearLeft = true;

    /**
     * The order matters: the view must be inflated before initDrag() installs its touch listener.
     */
    private GarmeVikFloatView(Context context) {
        mContext = context;
        initView();
        initWindowManager();
        initLayoutParams();
        initDrag();
    }

    public static GarmeVikFloatView getInstance(Context context) {
        if (sFloatingLayer == null) {
            synchronized (GarmeVikFloatView.class) {
                if (sFloatingLayer == null) {
                    sFloatingLayer = new GarmeVikFloatView(context);
                }
            }
        }
        return sFloatingLayer;
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so it can be added directly to the WindowManager later.
        mPopView = layoutInflater.inflate(GarmeVikRESFinder.getId(mContext, "layout", "garmevik_floating_view"), null);
    }

    private void initWindowManager() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams() {

        //获取屏幕宽高
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        //设定view的位置、宽高
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.x = 0;
        // Integer division comes first; for example, a height of 1920 gives 1920 / 6 * 4 = 1280.
        mLayoutParams.y = mContext.getResources().getDisplayMetrics().heightPixels / 6 * 4;
    }

    private void initDrag() {

        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            // 当触摸View事件时，会调用该类的onTouch()方法，该函数带有两个参数：
            // view: 当前被触摸的View components

            // event：View components所发生的事件，该事件封装在一个 MotionEvent类对象中
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getActionMasked()) {
                    // 事件按下：获取触摸坐标 & 记录按下时间
                    case MotionEvent.ACTION_DOWN:
                        mLastTouchDownTime = System.currentTimeMillis();

                        // Cancels any pending half-hide and any running slide, so the view stays
                        // fully out and only the touch moves it.
                        handler.removeMessages(1);
                        if (mAnimationTimer != null) {
                            mAnimationTimer.cancel();
                        }

                        // 获取相对屏幕的坐标，即以屏幕左上角为原点
                        xInScreen = mPrevX = motionEvent.getRawX();
                        yInScreen = mPrevY = motionEvent.getRawY();

                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;

                    // 事件抬起：判断是否为点击事件，是则回调onClick()，然后贴边
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isOnClickEvent() &&  mListener != null) {
                            mListener.onClick();
                        }

                        // Matches a view already tucked on the right and brings it back by half
                        // its width. stickRightX starts at 0, so before any right tuck a
                        // release at x 0 also takes this branch.
                        if(mLayoutParams.x == stickRightX ){
                            mLayoutParams.x = mLayoutParams.x - mPopView.getWidth()/2;
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                            Log.d("cwj", "sendMsgToHidePop_2");
                            sendMsgToHidePop();
                        }
                        else {

                            mAnimationTimer = new Timer();
                            mAnimationTask = new AnimationTimerTask();
                            // Ticks every 16 ms on the Timer thread; each release starts a new
                            // Timer, and the press before it has stopped the previous one.
                            mAnimationTimer.schedule(mAnimationTask, 0, mAnimationPeriodTime);
                            Log.d("cwj", "sendMsgToHidePop_1");
                            sendMsgToHidePop();
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 获取移动时相对起始位置的偏移位置，设置拖动后悬浮窗的终点位置
                        float offsetX = motionEvent.getRawX() - mPrevX;
                        float offsetY = motionEvent.getRawY() - mPrevY;

                        // 通过更新悬浮窗控件布局来更新其位置
                        mLayoutParams.x += offsetX;
                        mLayoutParams.y += offsetY;

                        // 改变起始位置
                        xDownInScreen = mPrevX = motionEvent.getRawX();
                        yDownInScreen = mPrevY = motionEvent.getRawY();

                        //边界处理
                        if (mLayoutParams.x < 0){
                            mLayoutParams.x = 0;
                        }
                        // Keeps the whole view on screen on the right.
                        if (mLayoutParams.x > (mWidth - mPopView.getWidth())){
                            mLayoutParams.x = mWidth - mPopView.getWidth();
                        }
                        if (mLayoutParams.y < 0){
                            mLayoutParams.y = 0;
                        }
                        // The bottom limit leaves two view heights; for example, a screen height
                        // of 1920 and a view height of 100 cap y at 1720.
                        if (mLayoutParams.y > (mHeight - mPopView.getHeight()*2)){
                            mLayoutParams.y = mHeight - mPopView.getHeight()*2;
                        }

                        try{
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        }catch (Exception e){
                            Log.d(TAG,e.toString());
                        }

                        break;
                }
                // Returning false lets the view's own onTouchEvent see each event as well.
                return false;
            }
        });
    }

    /**
     * For example, a press lasting 149 ms is a click and one lasting 150 ms is not.
     */
    protected boolean isOnClickEvent() {
        return System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }

    public void show(Activity activity) {
        Log.d("XCC", "show =" + ISSHOW);
        // While ISSHOW is set, repeated calls schedule nothing.
        if (!ISSHOW) {
            mGetTokenRunnable = new GetTokenRunnable(activity);
            mHandler.postDelayed(mGetTokenRunnable, 500);
            // A hide() before a close() left the view invisible.
            mPopView.setVisibility(View.VISIBLE);
            ISSHOW = true;
        }
    }



    public void close() {
        Log.d("XCC", "close =" +ISSHOW);
        // Drops an attach that show() has scheduled but not yet made.
        mHandler.removeCallbacks(mGetTokenRunnable);
        ISSHOW = false;
        try{
            // Goes by the view's parent, since hide() clears ISSHOW while the view stays attached.
            if (mPopView.getParent() != null) {
                mWindowManager.removeViewImmediate(mPopView);
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }
    }

    public void hide() {
        if (mPopView != null) {
            Log.d("XCC", "hide ");
            mPopView.setVisibility(View.INVISIBLE);
            ISSHOW = false;
        } else {
            Log.d("XCC", "null_hide");
        }
    }

    public void display() {
        if (mPopView != null) {
            mPopView.setVisibility(View.VISIBLE);
            ISSHOW = true;
        }
    }

    /**
     * Returns the singleton. The listener is stored only once getInstance() has created it.
     */
    public GarmeVikFloatView setListener(FloatingLayerListener listener) {
        if (sFloatingLayer != null) {
            mListener = listener;
        }
        return sFloatingLayer;
    }


    /**
     * With no Looper argument, this handler and mHandler bind to the thread that first calls
     * getInstance, which therefore needs a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d("cwj", "hidePop");
                    hidePop();
                    break;
            }
        }
    };

    public void sendMsgToHidePop() {
        Log.d("cwj", "sendMsgToHidePop");
        Message msg = new Message();
        msg.what = 1;
        // Message 1 fires hidePop() after 2500 ms; ACTION_DOWN removes any pending one.
        handler.sendMessageDelayed(msg, 2500);
    }

    private void hidePop() {
        halfPopLayoutParams = mLayoutParams;
        if (isNearLeft) {

            // For example, a view 100 px wide ends at x -50, half off the left edge.
            halfPopLayoutParams.x = -(mPopView.getWidth() / 2);
        }
        else {
            // For example, x 980 with a view 100 px wide becomes 1030, and that value is kept in
            // stickRightX.
            halfPopLayoutParams.x = mLayoutParams.x + mPopView.getWidth() / 2;
            stickRightX = halfPopLayoutParams.x;
        }
        // When hidden, closed or not attached yet, only the params change and the window is left
        // as is.
        if(ISSHOW && mPopView.getParent() != null){
            mWindowManager.updateViewLayout(mPopView, halfPopLayoutParams);
        }
    }

    class GetTokenRunnable implements Runnable {
        private Activity mActivity;
        /**
         * The same runnable is posted again on each retry, so the count carries over between
         * attempts.
         */
        int count = 0;
        public GetTokenRunnable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            if (mActivity != null) {
                IBinder token = null;
                try {
                    token = mActivity.getWindow().getDecorView().getWindowToken();

                } catch (Exception e) {
                }

                if (token != null) {
                    try {
                        mLayoutParams.token = token;
                        mWindowManager.addView(mPopView, mLayoutParams);
                        // Drops the Activity reference once the view is attached.
                        mActivity = null;
                        return;
                    } catch (Exception e) {
                    }
                }
                count ++;
                // Clears the token that failed so that no stale token stays in the params.
                mLayoutParams.token = null;
                // 窗口令牌尚不可用时重试
                if( count < 10 && mLayoutParams!=null){
                    mHandler.postDelayed(mGetTokenRunnable, mGetTokenPeriodTime);
                } else {
                    // Given up: the flag again tells whether the view is attached, so a later
                    // show() tries again.
                    ISSHOW = mPopView.getParent() != null;
                }
            }
        }
    }


    class AnimationTimerTask extends TimerTask {
        int mDestX;
        int mStepX;

        public AnimationTimerTask() {
            // Picks the side by comparing x with half the screen width. For example, with mWidth
            // 1080, x 700 slides right with step (1080 - 700) / 10 = 38, and x 300 slides left
            // with step -30.
            if (mLayoutParams.x > mWidth / 2) {
                isNearLeft = false;
                // The right-side step is computed from mWidth rather than mDestX, so the last step
                // can overshoot; the snap below catches that.
                mDestX = mWidth - mPopView.getWidth();
                mStepX = (mWidth - mLayoutParams.x) / 10;
            } else {
                isNearLeft = true;
                mDestX = 0;
                mStepX = -(mLayoutParams.x / 10);
            }
        }

        @Override
        public void run() {

            // Snaps to the destination once within one step, or at once when the step rounds to 0
            // (under 10 px away), so the equality check below can match and stop the timer.
            if (mStepX == 0 || Math.abs(mDestX - mLayoutParams.x) <= Math.abs(mStepX)) {
                mLayoutParams.x = mDestX;
            }
            else{
                mLayoutParams.x += mStepX;
            }

          try {
              // The position changes on the Timer thread, but the window update is posted to
              // mHandler's thread.
              mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                      // close() may have removed the view since this was posted.
                      if (mPopView.getParent() != null) {
                          mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                      }
                  }
              });
          }catch (Exception e){
              Log.d(TAG,e.toString());
          }

            // Stops both the task and the Timer once the destination is reached; a new release
            // creates a new Timer.
            if (mLayoutParams.x == mDestX) {
                mAnimationTask.cancel();
                mAnimationTimer.cancel();
            }
        }
    }
}
