/*
 * A clickable text span that sends its click to a NearbyAdapter listener and lets that listener
 * style the span's text.
 */
package com.drabeno.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.caltevel.www.adapter.NearbyAdapter;

public class ClickSpanUtil extends ClickableSpan {
	
	private NearbyAdapter.OnTextViewClickListener listener;  
	
	public ClickSpanUtil(NearbyAdapter.OnTextViewClickListener listener) {  
        this.listener = listener;  
    }  
	  
    @Override  
    public void onClick(View widget) {  
        listener.clickTextView();  
    }  
  
    @Override  
    public void updateDrawState(TextPaint ds) {  
        listener.setStyle(ds);  
    }  

	public interface OnSpanClickListener{
		public void spanClickListener(Object object);
	}

}
