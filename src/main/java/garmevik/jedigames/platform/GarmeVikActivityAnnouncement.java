/*
 * Shows a full-screen, non-cancelable dialog that pages through the parallel arrays
 * GarmeVikSDKBean.announcements (HTML bodies) and GarmeVikSDKBean.titles, with one dot per page.
 * onCreate builds everything. It compares the stored night_time value with
 * GarmeVikUtil.getTimesnight() to preset the checkbox and shouldHide, wires the checkbox and
 * confirm button, and lifts the logo by half its height once layout is done. It also installs a
 * TextSwitcher factory whose TextViews turn horizontal swipes into turnPage calls. turnPage wraps
 * currentText around the arrays and refreshes the text, title and dots through setDot, so
 * currentText and currentPosition are the shared page state.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Full-screen announcement dialog that pages through GarmeVikSDKBean.announcements and titles by
 * horizontal swipe, with one dot per page and a checkbox whose state is stored under
 * TIME_RECORD/night_time.
 */
public class GarmeVikActivityAnnouncement extends Dialog {

    Button button;
    private Activity sInstance;
    ImageView imLogo;
    int logoHeight;
    TextSwitcher textSwitcher;
    CheckBox checkBox;
    PercentRelativeLayout layout;
    TextView tvTitle;
    LinearLayout llDot;
    ViewTreeObserver vto;
    int llDotHeight;
    TextView tv;
    float tvdownx;
    float tvdowny;
    float tvupx;
    float tvupy;
    /**
     * currentText indexes both announcements and titles; currentPosition is the dot currently
     * drawn as selected, and setDot keeps the two equal after every page turn.
     */
    int currentText = 0;
    int currentPosition = 0;
    /**
     * Preset in onCreate from the stored timestamp, updated by the checkbox listener and read by
     * the confirm button.
     */
    Boolean shouldHide = false;
    Boolean shouldCall2CP = false;
    GradientDrawable dotUnselected = new GradientDrawable();
    GradientDrawable dotSelected = new GradientDrawable();
    Boolean shouldShowUI;

    /**
     * context must be an Activity because it is cast; shouldShow decides whether the login UI
     * opens on confirm, and isShouldCall2CP whether checkUserInfo runs.
     */
    public GarmeVikActivityAnnouncement(Context context, boolean shouldShow, boolean isShouldCall2CP) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        shouldShowUI = shouldShow;
        shouldCall2CP = isShouldCall2CP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_announcement"));
        // Set after setContentView so the dialog window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //背景圆角处理
        dotUnselected = new GradientDrawable();
        dotUnselected.setCornerRadius(10); //设置四个角的角度一样
        dotUnselected.setColor(Color.GRAY);
        dotSelected = new GradientDrawable();
        dotSelected.setCornerRadius(10); //设置四个角的角度一样
        dotSelected.setColor(Color.RED);
        // Back and outside touches cannot close the dialog, so the confirm button is the only path
        // that runs its follow-up actions.
        setCancelable(false);
        //判断今日是否显示公告弹窗
        long tonightMidnight = GarmeVikUtil.getTimesnight();
        // The 0L default applies when nothing was stored yet, so a first run compares 0 with the
        // value from getTimesnight.
        long storedNightTime = (Long) GarmeVikUtil.getParam(sInstance, "TIME_RECORD", "night_time", 0L);

        textSwitcher = (TextSwitcher) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_announcement_content"));
        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        // Unchecked when the stored time is earlier than the current getTimesnight value; equal or
        // later means checked. Example: a value written by the checkbox listener equals a later
        // call that returns the same time, so the box comes back checked.
        if (storedNightTime < tonightMidnight) {
            checkBox.setChecked(false);
            shouldHide = false;
        } else {
            checkBox.setChecked(true);
            shouldHide = true;
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking writes the current getTimesnight value at once; unchecking only flips
                // shouldHide, and the stored value is reset when the button is pressed.
                shouldHide = isChecked;
                if (shouldHide) {
                    GarmeVikUtil.setParam(sInstance, "TIME_RECORD", "night_time", GarmeVikUtil.getTimesnight());
                }
            }
        });
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        tvTitle = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_title"));
        llDot = (LinearLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_ll_dot"));
        vto = llDot.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once; the height is only known
                // after the first layout pass.
                llDot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                llDotHeight = llDot.getHeight();
                Log.d("XCC", "llDotHeight =" + llDotHeight);
            }
        });
        button = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_announcement_btn"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("XCC", "shouldHide =" + shouldHide);
                // With the box unchecked the stored time becomes 0L, so the next onCreate takes
                // the unchecked branch again.
                if (!shouldHide) {
                    GarmeVikUtil.setParam(sInstance, "TIME_RECORD", "night_time", 0L);
                }
                // The login UI and checkUserInfo both run before dismiss, in this order, and
                // independently of each other.
                if(shouldShowUI){
                    GarmeVikShowUi.showLoginUI(sInstance);
                }

                if(shouldCall2CP) {
                    Log.d("cwj","shouldCall2CP");
                    GarmeVikPlatform.getInstance().checkUserInfo();
                }
                dismiss();
            }
        });
        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_announcement_logo"));
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After layout the logo gets a negative top margin of half its height, e.g. a 120
                // px logo gets -60; requestLayout on the container applies it.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.MarginLayoutParams margin = (FrameLayout.MarginLayoutParams) imLogo.getLayoutParams();
                        margin.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });

        // ViewSwitcher asks this factory for its child views, and each call overwrites the tv
        // field, so tv points at the last view made.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                tv = new TextView(sInstance);
                tv.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                // Lets long announcement text scroll vertically inside the view.
                tv.setMovementMethod(ScrollingMovementMethod.getInstance());
                tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                tvdownx = event.getRawX();
                                tvdowny = event.getRawY();
                                break;

                            case MotionEvent.ACTION_UP: {
                                tvupx = event.getRawX();
                                tvupy = event.getRawY();
                                float distancex = tvupx - tvdownx;
                                float distancey = tvupy - tvdowny;
                                // A gesture that moved more vertically than horizontally does not
                                // turn the page, e.g. dx 30 and dy 80 is left to the scrolling.
                                if (Math.abs(distancex) < Math.abs(distancey)) {
                                    return false;
                                }
                                tv.scrollTo(0, 0);

                                turnPage(distancex);
                                break;
                            }

                            default:
                                break;
                        }
                        // Returning false lets the TextView still handle every event, which keeps
                        // the scrolling movement working.
                        return false;
                    }
                });
                return tv;
            }
        });
        // The first page is index 0, so announcements must be non-empty and titles at least as
        // long.
        textSwitcher.setText(getCurrentContent(GarmeVikSDKBean.announcements[currentText]));
        tvTitle.setText(GarmeVikSDKBean.titles[currentText]);
        GarmeVikPlatformLogger.doLogger("length =" + GarmeVikSDKBean.announcements.length);
        // Dots are built after the first page is shown; dot 0 starts selected, matching
        // currentPosition 0.
        createDots(GarmeVikSDKBean.announcements.length);

    }

    private CharSequence currentContent;

    /**
     * On API 24 and above the compact HTML mode flag is passed; older versions use the
     * one-argument fromHtml.
     */
    private CharSequence getCurrentContent(String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentContent = Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT);
        }else{
            currentContent = Html.fromHtml(msg);
        }
        return currentContent;
    }

    private void turnPage(float distancex) {
        // Moves under 20 px are ignored. Otherwise a right swipe goes back and a left swipe goes
        // forward, wrapping: with 3 pages, forward from 2 gives 3, which becomes 0; back from 0
        // gives -1, which becomes 2.
        if (Math.abs(distancex) < 20) {
            Log.d("XCC", "不移动");
        } else {
            if (distancex > 0) {
                currentText--;
            } else {
                currentText++;
            }
            if (currentText < 0) {
                currentText = GarmeVikSDKBean.announcements.length - 1;
            }
            if (currentText > GarmeVikSDKBean.announcements.length - 1) {
                currentText = 0;
            }
            Log.d("XCC", "currentText =" + currentText);
            textSwitcher.setText(getCurrentContent(GarmeVikSDKBean.announcements[currentText]));
            tvTitle.setText(GarmeVikSDKBean.titles[currentText]);
            setDot(currentText);
        }
    }

    private void setDot(int position) {
        // Deselects the previous dot before selecting the new one; position must be below llDot's
        // child count.
        llDot.getChildAt(currentPosition).setEnabled(false);
        llDot.getChildAt(currentPosition).setBackground(dotUnselected);
        llDot.getChildAt(position).setEnabled(true);
        llDot.getChildAt(position).setBackground(dotSelected);
        currentPosition = position;
    }


    /**
     * Each dot is a 10x10 px view with a 10 px left margin, gray and disabled; afterwards child 0
     * is made red and enabled, so number must be at least 1.
     */
    private void createDots(int number) {
        for (int i = 0; i < number; i++) {
            View view = new View(sInstance);
            view.setEnabled(false);
            view.setBackground(dotUnselected);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            layoutParams.leftMargin = 10;
            llDot.addView(view, layoutParams);
        }
        llDot.getChildAt(0).setEnabled(true);
        llDot.getChildAt(0).setBackground(dotSelected);
    }


}
