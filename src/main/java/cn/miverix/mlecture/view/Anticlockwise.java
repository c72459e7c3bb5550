/*
 * Counts down whole seconds on a Chronometer: each tick while started lowers remainingSeconds and
 * rewrites the text, and reaching zero stops the widget and notifies the listener. totalSeconds
 * keeps the last length loaded, so restart can run it again. setCountdown only loads and shows a
 * value, so resume must follow, while startCountdown both loads and starts.
 */
package cn.miverix.mlecture.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
public class Anticlockwise extends Chronometer{  
  
    private long remainingSeconds;
    private long totalSeconds;
    private SimpleDateFormat timeFormat;
    private OnTimeCompleteListener timeCompleteListener;
  
    // From 3, successive ticks show 2, 1, 0; the next tick finds exactly 0, stops and fires
    // onTimeComplete once. A negative count is clamped to 0 and shown without stopping or
    // notifying.
    OnChronometerTickListener  tickListener =new OnChronometerTickListener(){  
            public void onChronometerTick(Chronometer chronometer) {     
                if(remainingSeconds <=0){  
                    if(remainingSeconds  == 0){  
                        Anticlockwise.this.stop();  
                        if(timeCompleteListener  !=null){  
                            timeCompleteListener.onTimeComplete();  
                        }  
                    }   
                    remainingSeconds =0;  
                    updateText();  
                }  
                else{  
                    remainingSeconds--;  
                    updateText();  
                }        
            }          
    };  
      
    public Anticlockwise(Context context) { 
        super(context); 
        timeFormat = new SimpleDateFormat("ss");  
        setOnChronometerTickListener(tickListener);  
    } 
  
    public Anticlockwise(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        timeFormat = new SimpleDateFormat("ss");  
        setOnChronometerTickListener(tickListener);  
    } 

    private void updateText()
    {
    	// Formats a Date that many seconds after the epoch, so with the default "ss" pattern 90
    	// remaining seconds display as 30.
    	setText(timeFormat.format(new Date(remainingSeconds *1000)));
    }

    public void restart(){  
        startCountdown(-1);  
    }  
    //count down by seconds
    public void startCountdown(long totalSeconds){  
        // -1 is a sentinel meaning reuse the stored totalSeconds, so a countdown of -1 seconds
        // cannot be requested.
        if(totalSeconds  == -1){  
            this.remainingSeconds = this.totalSeconds;  
        }else{  
            remainingSeconds = totalSeconds;  
            this.totalSeconds = totalSeconds;  
        }  
        this.start();  
    }  

    public void startCountdownMinutes(long minutes,long seconds){    	
    	long t = minutes * 60 + seconds;
    	setCountdown(t);
    }
  
    public void resume(){  
        this.start();  
    }  
      
    // Loads both counters and refreshes the text without starting the timer.
    public void setCountdown(long seconds)
    {
    	remainingSeconds = seconds;
    	totalSeconds = seconds;
    	updateText();
    }
    
    public void pause(){  
        this.stop();  
    }  
  
    public void setOnTimeCompleteListener(OnTimeCompleteListener timeCompleteListener)
    {
    	this.timeCompleteListener = timeCompleteListener;
    }
    
    // The new pattern shows only at the next text update.
    public void setTimeFormat(String format)  
    {
    	timeFormat =
    	new SimpleDateFormat(format);
    }
    
    interface OnTimeCompleteListener{  
        void onTimeComplete();  
    }  
  
}
