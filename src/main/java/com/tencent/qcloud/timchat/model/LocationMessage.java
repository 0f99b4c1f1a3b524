/*
 * Wraps a location message: one constructor builds an outgoing message from a Baidu location fix,
 * the other wraps a received TIMMessage. showMessage inflates a location card into the bubble and
 * shows the element's address over a bundled image. Tapping the image opens MapActivity with the
 * address and coordinates, and a long press broadcasts the item position. getSummary gives the
 * list preview text, using a string resource when a context was supplied.
 */
package com.tencent.qcloud.timchat.model;

import com.caltevel.www.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.caltevel.www.map.MapActivity;
import com.squareup.picasso.Picasso;
import com.tencent.TIMLocationElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter.ViewHolder;

/**
 * 位置消息
 */
public class LocationMessage extends Message {
	
	private Context mContext;
	
	/**
	 * Copies latitude, longitude and address string from the fix into a new location element;
	 * mContext stays null on this path, so getSummary returns its literal fallback.
	 */
	public LocationMessage(Context paramContext,BDLocation paramLocation)
	{
		message = new TIMMessage();
        TIMLocationElem elem = new TIMLocationElem();
        elem.setLatitude(paramLocation.getLatitude());
        elem.setLongitude(paramLocation.getLongitude());
        elem.setDesc(paramLocation.getAddrStr());
        // A non-zero result from addElement triggers a short toast, and the message object is
        // still built.
        if(message.addElement(elem)!=0){
            Toast.makeText(paramContext, paramContext.getString(R.string.send_msg_local_notice), Toast.LENGTH_SHORT).show();
        }
	}
	
	public LocationMessage(Context paramContext,TIMMessage msg)
	{
		message = msg;
		this.mContext = paramContext;
	}

	public String getSummary()
	{
		if (mContext != null) {
			return mContext.getString(R.string.conversation_location);
		}
		return "[地址]";
	}

	public void save() {
		
	}
	
	@Override
	public void showMessage(ViewHolder viewHolder, Context paramContext, int position) {
		// Clears views left from earlier binds of the recycled holder before the new card is
		// added.
		clearView(viewHolder, paramContext);
		try {
		      View localView = LayoutInflater.from(paramContext).inflate(R.layout.message_adapter_location, null);
		      // The background side follows the sender: right bubble for own messages, left
		      // otherwise.
		      localView.setBackgroundResource(isSelf() ? R.drawable.msg_bg_right : R.drawable.msg_bg_left);
		      RelativeLayout localRelativeLayout = (RelativeLayout)localView.findViewById(R.id.location);
		      localRelativeLayout.setVisibility(View.VISIBLE);
		      ImageView localImageView = (ImageView)localView.findViewById(R.id.image);
		      TextView localTextView = (TextView)localView.findViewById(R.id.location_text);
		      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		      localLayoutParams.addRule(13, -1);
		      getBubbleView(viewHolder, paramContext).addView(localView, localLayoutParams);
		      if (message != null) {
			        // Element 0 must be a TIMLocationElem; a cast failure is caught by the outer
			        // try and only logged.
			        TIMLocationElem localTIMLocationElem = (TIMLocationElem)message.getElement(0);
			        try {
				          // The image is the bundled location background, not a render of the
				          // coordinates; exceptions from Picasso are ignored so the text and
				          // listeners below still get set.
				          Picasso.with(paramContext).load(R.mipmap.location_bg).error(R.mipmap.default_icon).config(Bitmap.Config.RGB_565).into(localImageView);
				       
			        } catch (Exception e) {}
	          localTextView.setText(localTIMLocationElem.getDesc());
	          localImageView.setOnClickListener(new View.OnClickListener()
	          {
	            public void onClick(View v)
	            {
	              // The address goes under locationAddress, and the coordinates go under latitude
	              // and longitude, for MapActivity to read.
	              Intent localIntent = new Intent(paramContext, MapActivity.class);
	              localIntent.putExtra("locationAddress", localTIMLocationElem.getDesc());
	              localIntent.putExtra("latitude", localTIMLocationElem.getLatitude());
	              localIntent.putExtra("longitude", localTIMLocationElem.getLongitude());
	              paramContext.startActivity(localIntent);
	            }
	          });
	          localImageView.setOnLongClickListener(new View.OnLongClickListener()
	          {
	            public boolean onLongClick(View v)
	            {
	              if (paramContext != null)
	              {
	                // The long press is reported by broadcast, with the adapter position under
	                // msgIndex for a receiver registered on this action.
	                Intent localIntent = new Intent("tim_msg_onlong_click_event");
	                localIntent.putExtra("msgIndex", position);
	                paramContext.sendBroadcast(localIntent);
	              }
	              // Returning true consumes the long press, so lifting the finger does not also
	              // fire the click and open the map.
	              return true;
	            }
	          });
	        }
	        // Runs after the card is set up, and is skipped if anything above threw.
	        showStatus(viewHolder);
	      } catch (Exception e) {
		        e.printStackTrace();
	      }
	}
}
