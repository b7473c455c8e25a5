/*
 * Plays a chain of ViewFlipper animations one flipper at a time on a Handler. When a flipper's
 * out-animation ends, the next flipper is flipped; after the last one, it waits four seconds and
 * starts again from the first. Register all flippers with setFlipper before calling
 * startAnimation, because the last index is fixed when startAnimation runs.
 */
package kr.co.norlanex.elbevik.manager;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.global.R;

public class AnimationManager implements Animation.AnimationListener, Runnable {

	private Context context;
	private int pos = 0 , max = 0;
	private boolean isAnimation = false;
	private ArrayList<ViewFlipper> animMetro;
	
	/**
	 * Created in the field initializer, so it posts to the looper of the thread that builds this
	 * manager.
	 */
	private Handler hander = new Handler();
	
	
	private final static int RESET_TIME = 4000;
	private final static int GENERAL_TIME = 1000;
	
	
	
	public AnimationManager(Context context) 
	{
		this.context = context;
		if(animMetro!=null)
		{
			animMetro.clear();  
		}
		else
		{
			animMetro = new ArrayList<ViewFlipper>();
		}
	}
	
	public void setFlipper(ViewFlipper flipper)
	{
		if(animMetro!=null)
		{
			flipper.setInAnimation(context, R.anim.metro_indown);  
			Animation metroOutDown = AnimationUtils.loadAnimation(context, R.anim.metro_outdown);
			metroOutDown.setAnimationListener(this);
			flipper.setOutAnimation(metroOutDown);
			
			animMetro.add(flipper);
		}
	}	

	@Override
	public void run() 
	{
		if(animMetro !=null)
		{
			// Flips only the current flipper; its out-animation ending drives the next step
			// through onAnimationEnd.
			animMetro.get(pos).showNext();
		}
	}
	
	@Override
	public void onAnimationStart(Animation amin) 
	{
		
	}

	@Override
	public void onAnimationRepeat(Animation amin) 
	{
	}

	@Override
	public void onAnimationEnd(Animation amin) 
	{
		if(isAnimation && animMetro != null && animMetro.size() > 0) 
		{
			// Drops any pending run so that only one step is ever queued.
			hander.removeCallbacks(this);
			
			// With three flippers, max is 2, so pos goes 0, 1, 2, then resets to 0 and waits
			// RESET_TIME.
			if( pos < max) 
			{
				pos ++;
				hander.post(this);
			}
			else 
			{
				pos = 0;
				hander.postDelayed(this, RESET_TIME);
			}
		}
	}
	
	public void startAnimation() 
	{
		if(animMetro != null && !isAnimation)
		{
			isAnimation = true;
			// stopAnimation does not reset pos, so a restart resumes from the flipper where the
			// cycle stopped.
			max = animMetro.size()-1;
			if((max+1) > 0) 
			{
				hander.postDelayed(this, GENERAL_TIME);
			}
		}
	}
	
	public void stopAnimation() {
		hander.removeCallbacks(this);
		isAnimation = false;
	}
}
