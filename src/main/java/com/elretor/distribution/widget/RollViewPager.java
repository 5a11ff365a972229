/*
 * Shows a looping, auto-advancing image carousel with endless pages. The adapter reports
 * Integer.MAX_VALUE pages and maps each position to an image with position % imageSize, so the
 * image list repeats. Auto-advance runs as a loop: startRoll posts TaskViewPager after four
 * seconds, the task bumps currentPosition and messages the handler, and the handler moves the
 * pager and calls startRoll again. Touching a page clears all pending handler work, and lifting
 * the finger restarts the loop. Callers set the image list, and optionally the dots and a click
 * listener, before the first startRoll, which installs the adapter.
 */
package com.elretor.distribution.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.distribution.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RollViewPager extends ViewPager {
    private Context ct;
    private FinalBitmap fb;
    private List<String> imageUrlLists;
    /**
     * Guards the one-time adapter and page listener setup in startRoll.
     */
    private boolean has_roll = false;
    /**
     * Holds the absolute pager position, not an image index; it keeps growing and is reduced with
     * % imageSize wherever an image is needed.
     */
    private int currentPosition = 0;
    /**
     * The previously selected position, used to reset its dot when the selection changes.
     */
    private int oldPosition = 0;
    private int imageSize;
    private List<View> dotList;
    private MyOnPagerClickListener myOnPagerClickListener;
    private TaskViewPager taskViewPager;
    private Bitmap defaultBitmap;
    private List<String> titlelists;
    private TextView top_news_title;
    private float downX,downY;
    private MyOnTouchListener mOnTouchListener;

    public RollViewPager(Context context) {
        super(context);
        init(context);
    }

    public RollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ct = context;
        fb = FinalBitmap.create(ct);
        taskViewPager = new TaskViewPager();
        mOnTouchListener = new MyOnTouchListener();
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_p);
    }

    public void setDotList(List<View> dotList) {
        this.dotList = dotList;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the posted task and any queued message so the loop stops once the view leaves the
        // window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setImageUrlList(List<String> imageUrlLists) {
        this.imageUrlLists = imageUrlLists;
        // A null list leaves imageSize at its previous value.
        if (imageUrlLists != null)
            imageSize = imageUrlLists.size();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture from the parent at once; the move branch may hand it back.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                // Mostly horizontal movement keeps the parent from intercepting, and mostly
                // vertical movement hands the scroll to the parent. For example, dx 30 and dy 10
                // keeps the swipe in the pager.
                if(Math.abs(currentX-downX)>Math.abs(currentY-downY)){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Auto-scrolling is stopped on touch-down in each page and restarted here when the
                // finger lifts or the parent takes the gesture over.
                startRoll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    public void startRoll() {
        // Removing the pending task first stops repeated calls from stacking timers, so pages
        // advance at most once per four seconds.
        handler.removeCallbacks(taskViewPager);
        if (!has_roll) {
            has_roll = true;
            this.setOnPageChangeListener(new MyOnPageChangeListener());
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
            this.setAdapter(viewPagerAdapter);
        }
        // A single image never auto-advances, though the adapter is still installed.
        if (imageSize > 1) {
            handler.postDelayed(taskViewPager, 4000);
        }
    }

    public void setOnPagerClickListener(MyOnPagerClickListener myOnPagerClickListener) {
        this.myOnPagerClickListener = myOnPagerClickListener;
    }


    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The effectively unlimited page count lets the pager keep moving forward;
            // instantiateItem folds each position back into the image list.
            return Integer.MAX_VALUE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(ct, R.layout.item_viewpager, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // With three images, position 7 shows image 1; the default bitmap serves both as the
            // loading placeholder and as the failure image.
            fb.display(image, imageUrlLists.get(position % imageSize), defaultBitmap, defaultBitmap);
            // Every page shares one touch listener, which pauses the loop and detects taps.
            view.setOnTouchListener(mOnTouchListener);
            ((ViewPager) container).addView(view);
            return view;
        }


    }

    public class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition in step with manual swipes, so the next auto-advance continues
            // from the swiped page.
            currentPosition = position;

            if (imageSize != 0 && top_news_title != null && titlelists != null) {
                top_news_title.setText(titlelists.get(position % imageSize));
            }
            if (imageSize != 0 && dotList != null) {
                // The dot list must hold at least imageSize views. The old dot turns black and the
                // new one white: moving from position 4 to 5 with three images turns dot 1 black
                // and dot 2 white.
                dotList.get(oldPosition % imageSize).setBackgroundResource(R.mipmap.app_guide_dot_black);
                dotList.get(position % imageSize).setBackgroundResource(R.mipmap.app_guide_dot_white);
            }
            oldPosition = position;
        }
    }

    public class TaskViewPager implements Runnable {

        @Override
        public void run() {
            currentPosition = currentPosition + 1;
            // The page change itself happens in the handler, which also schedules the next step.
            handler.obtainMessage().sendToTarget();
        }

    }

    private class MyOnTouchListener implements View.OnTouchListener {
        private float touchDownX;
        private long startTimeMillis;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    startTimeMillis = System.currentTimeMillis();
                    // Clears the auto-advance task and queued messages while a finger is on the
                    // page; dispatchTouchEvent restarts them on up or cancel.
                    handler.removeCallbacksAndMessages(null);
                    break;

                case MotionEvent.ACTION_UP:
                    float touchUpX = event.getX();
                    long endTimeMillis = System.currentTimeMillis();
                    long longPressTtmeMillis = endTimeMillis - startTimeMillis;
                    // A tap needs no horizontal movement at all and under one second of contact;
                    // the listener receives the image index, not the pager position.
                    if (touchDownX == touchUpX && longPressTtmeMillis < 1000 && myOnPagerClickListener != null) {
                        myOnPagerClickListener.OnPagerClickListener(currentPosition % imageSize);
                    }
                    break;
            }
            // Returning true consumes the events, so this listener also receives ACTION_UP.
            return true;
        }

    }

    public interface MyOnPagerClickListener {

        public void OnPagerClickListener(int currentPosition);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no images the loop ends here, and no further task is posted.
            if (imageSize != 0) {
                setCurrentItem(currentPosition);
                startRoll();
            }
        }
    };
}
