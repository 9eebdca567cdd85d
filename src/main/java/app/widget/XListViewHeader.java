/*
 * A list header that shows an arrow, a progress bar and a hint text, with a height that callers
 * set directly. Callers grow or shrink it with setVisiableHeight and move it between the normal,
 * ready and loading states with setState, which swaps the arrow for the progress bar, rotates the
 * arrow and changes the hint.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;

public class XListViewHeader extends LinearLayout {
	
	public LinearLayout headerView;
	public ImageView arrowImage;
	public ProgressBar progressBar;
	public TextView hintText;
	/**
	 * Starts at 0, STATE_NORMAL; setState compares against it to choose the arrow animation.
	 */
	public int state = 0;	
	
	public Animation rotateUpAnimation;
	public Animation rotateDownAnimation;
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public final void initView(Context context) {
		// Zero height keeps the header hidden until setVisiableHeight grows it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headerView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(headerView, lp);
		
		// Bottom gravity keeps the content pinned to the bottom edge while the header is only
		// partly shown.
		setGravity(Gravity.BOTTOM);

		// These lookups run after addView, so the inflated layout's children are found through
		// this view.
		arrowImage = (ImageView)findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
		
		// Both animations turn the arrow 180 degrees about its center in 180 ms, and fillAfter
		// holds it at the end angle afterwards.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(180);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(180);
		rotateDownAnimation.setFillAfter(true);
	}

	public int getVisiableHeight() {
		return headerView.getHeight();
	}

	public void setState(int theState) {
		// Repeating the current state returns early so no animation restarts.
		if(theState == state) return;
		if(theState == STATE_LOADING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch(theState) {
			case STATE_NORMAL:
				// From ready the arrow rotates back down; from loading only the held rotation is
				// dropped.
				if(state == STATE_READY) {
					arrowImage.startAnimation(rotateDownAnimation);
				}
				if(state == STATE_LOADING) {
					arrowImage.clearAnimation();
				}
				hintText.setText(R.string.xlistview_header_hint_normal);
				break;
			case STATE_READY:
				if(state != STATE_READY) {
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUpAnimation);
					hintText.setText(R.string.xlistview_header_hint_ready);
				}
				break;
			case STATE_LOADING:
				hintText.setText(R.string.xlistview_header_hint_loading);
				break;
			default:
		}
		state = theState;
	}
	
	/**
	 * Negative heights are clamped, e.g. -15 becomes 0.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0) {
			height  = 0;
		}
		LayoutParams lp = (LayoutParams)headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

}
