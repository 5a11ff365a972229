/*
 * Draws an on/off switch from three bitmaps: an on or off background and a sliding knob whose left
 * edge runs from 0 to maxLeft. Touches drag the knob; on release, a drag snaps to the nearer side
 * and a short tap toggles. flushState places the knob for the current state, and flushView clamps
 * it and redraws. The registered OnSwitchListener is called on each release, while setCurState and
 * onClick change the state without calling it.
 */
package com.elretor.distribution.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elretor.distribution.R;

public class SwitchButton extends View  implements View.OnClickListener{
	
	private Bitmap backGround_On;
	private Bitmap backGround_Off;
	private Bitmap slideButton;
	
	private Paint paint;
	private float slideBtnLeft;
	private int firstX;
	private int lastX;
	/**
	 * Set once the finger moves more than 10 pixels from where it went down; it decides how the
	 * release is read.
	 */
	private boolean isDragged = false;
	private boolean curState = false;
	/**
	 * Knob travel in pixels: the off background's width minus the knob's width.
	 */
	private float maxLeft;
	private Context ctx;
		
	public void setCurState(boolean curState) {
		// Changes the state without notifying the OnSwitchListener.
		this.curState = curState;
		
		flushState();
	}
	
	/**
	 * For a switch made in code: loads the same bitmaps as the two-argument constructor.
	 */
	public SwitchButton(Context context) {
		super(context);
		ctx = context;
		initView();
	}
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		initView();
	}
	
	private void initView() {
		backGround_Off = BitmapFactory.decodeResource(getResources(), R.mipmap.off);		
		backGround_On = BitmapFactory.decodeResource(getResources(), R.mipmap.on);
		
		slideButton = BitmapFactory.decodeResource(getResources(), R.mipmap.on_off);
		
		maxLeft = backGround_Off.getWidth()-slideButton.getWidth();
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnClickListener(this);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; the view always takes the off background's size.
		setMeasuredDimension(backGround_Off.getWidth(), backGround_Off.getHeight());
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.i("MySwitch", "left::"+left+"  top::"+top +" right::"+right +" bottom::"+bottom);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(curState){
			canvas.drawBitmap(backGround_On, 0, 0, paint);
		}else {
			canvas.drawBitmap(backGround_Off, 0, 0, paint);
		}
		
		canvas.drawBitmap(slideButton, slideBtnLeft, 0, paint);
	}
	
	@Override
	public void onClick(View v) {
	    if(!isDragged){
	        // Toggles only when the last gesture was not a drag.
	        curState = !curState;
	        flushState();
	    }
	}
	
	public interface OnSwitchListener{
	    
	    public void onSwitched(boolean isSwitchOn);
	}
	private void flushState() {
	    
	    if(curState){
	        slideBtnLeft = maxLeft;
	    }else{
	        slideBtnLeft = 0;
	    }
                
	    flushView();
	}

	private void flushView() {
		// Clamps the knob to 0 through maxLeft so drags past either edge stay inside the track.
		if(slideBtnLeft < 0.0f){
			slideBtnLeft = 0.0f;
		}
		if(slideBtnLeft > maxLeft){
			slideBtnLeft = maxLeft;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				firstX = lastX = (int)event.getX();
				isDragged = false;
				break;
	
			case MotionEvent.ACTION_MOVE:
				int moveX = (int)(event.getX() - lastX); 
				// The knob follows the finger by the change since the last move, cast to whole
				// pixels.
				slideBtnLeft += moveX;
				lastX = (int)event.getX();
				if(Math.abs(event.getX()-firstX )> 10 ){
				    isDragged = true;
				}
				
				break;
	
			case MotionEvent.ACTION_UP:
			    if(isDragged){
    			    // A dragged knob snaps by its midpoint: with maxLeft 60, a knob released at 35
    			    // turns the switch on and one at 30 turns it off.
    			    if(slideBtnLeft > maxLeft/2){
    			        curState = true;
    			    }else {
    			        curState = false;
                    }
			    }else if(!isDragged){
			        // A release without a drag toggles only when it ends within 10 pixels of the
			        // down point.
			        if(Math.abs(event.getX()-firstX )< 10 ){
    	                if(curState)
    	                    curState = false;
    	                else
                            curState = true;
	                }
			    }
			    
			    flushState();
			    
			    // The listener is called on every release, even when the state did not change.
			    if(onSwitchListener != null)
			        onSwitchListener.onSwitched(curState);
			    
	            break;
	
		}
		
		flushView();
		
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}
	
	private OnSwitchListener onSwitchListener;
	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
	    this.onSwitchListener = onSwitchListener;
	}

}
