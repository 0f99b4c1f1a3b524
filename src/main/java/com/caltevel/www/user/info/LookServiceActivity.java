/*
 * Shows a read-only profile of another user passed in through the launching Intent. onCreate reads
 * a serialized User and an address string from the extras, and initViews copies the User's fields
 * into the header and text views. loadImages then fills three single-image views plus a row of up
 * to three place images. Tapping an image that has a URL opens ImageShow on that URL with
 * "&w=600&h=600" appended, and the place images share the imageUrls array so the viewer can page
 * among them. The header back button finishes the activity.
 */
package com.caltevel.www.user.info;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.entity.User;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.widget.ImageShow;

public class LookServiceActivity extends DrabenoActivity implements OnClickListener {

	/**
	 * Profile being shown; it is never null after the user check in onCreate passes, since an
	 * empty User replaces a missing extra.
	 */
	User friendInfo = null;
	/**
	 * Viewer URLs of the place images in the order they were added; it starts empty so
	 * addPlaceImage can grow it by copying.
	 */
	String[] imageUrls = new String [0];
	private String addsText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_service_layout);
		// user is the field inherited from DrabenoActivity
		if(user!=null){
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null){
				friendInfo=(User) bundle.getSerializable("friendinfo");
				addsText = bundle.getString("adds");
			}
			// An empty User keeps initViews from dereferencing null when the "friendinfo" extra is
			// absent.
			if(friendInfo==null){
				friendInfo=new User();
			}
			initViews();
		}
	}

	private Button hiddenButton;
	private Button backButton;
	private TextView titleText;
	private void initViews() {
		
		hiddenButton= (Button) findViewById(R.id.head_write_btn);
		// The header's write button has no role on this read-only screen, so it is removed from
		// the layout.
		hiddenButton.setVisibility(View.GONE);
		backButton= (Button) findViewById(R.id.head_back_btn);
		backButton.setBackgroundResource(R.drawable.head_back_left);
		backButton.setOnClickListener(this);
		titleText=(TextView) findViewById(R.id.head_title_txt);
		titleText.setText("服务者资料");
		
		
		TextView rankNum = (TextView) findViewById(R.id.rank_num);

		rankNum.setText(FieldVal.value(friendInfo.companyTypeName));
		TextView name = (TextView) findViewById(R.id.name);
		// Falls back from nickname to username to realname: with nickname "" and username "amy"
		// the view shows "amy"; realname is used only when both are empty.
		name.setText(FieldVal.value(friendInfo.nickname).equals("") ? ((FieldVal.value(friendInfo.username).equals("")) ? FieldVal.value(friendInfo.realname) : FieldVal.value(friendInfo.username)) : FieldVal.value(friendInfo.nickname));
		TextView phone = (TextView) findViewById(R.id.phone);
		phone.setText(FieldVal.value(friendInfo.company_tel));
		TextView workTime = (TextView) findViewById(R.id.work_time);
		workTime.setText(FieldVal.value(friendInfo.businesstime));
		TextView shipOut = (TextView) findViewById(R.id.whether_ship_out);
		shipOut.setText(FieldVal.getSend(friendInfo.isdelivery));
		TextView place = (TextView) findViewById(R.id.place);
		place.setText(FieldVal.value(addsText));

		licenseImage = (RemoteImageView) findViewById(R.id.company_license);
		certificateImage = (RemoteImageView) findViewById(R.id.company_certificate);
		userPhotoImage = (RemoteImageView) findViewById(R.id.user_photo);
		placeLayout = (LinearLayout) findViewById(R.id.place_image);

		accountNumberText = (TextView) findViewById(R.id.account_number_text); 
		accountNameText = (TextView) findViewById(R.id.account_name_text); 
		bankNameText = (TextView) findViewById(R.id.bank_name_text); 
		serviceRangeText = (TextView) findViewById(R.id.service_range_text); 

		accountNumberText.setText(FieldVal.value(friendInfo.account_number));
		accountNameText.setText(FieldVal.value(friendInfo.account_name));
		bankNameText.setText(FieldVal.value(friendInfo.account_bankname));
		serviceRangeText.setText(FieldVal.value(friendInfo.servicerange_name));

		// Must run after the image views and placeLayout above are looked up, since loadImages
		// uses those fields.
		loadImages();

	}

	private RemoteImageView licenseImage;
	private RemoteImageView certificateImage;
	private RemoteImageView userPhotoImage;
	private LinearLayout placeLayout;

	private TextView accountNumberText;
	private TextView accountNameText;
	private TextView bankNameText;
	private TextView serviceRangeText;

	private void loadImages() {
		// The view always gets the bare URL, but a click listener is attached only when the URL is
		// non-empty, so an image slot without a URL does nothing on tap.
		licenseImage.setImageUrl(FieldVal.value(friendInfo.company_license));
		if(!(FieldVal.value(friendInfo.company_license)).equals("")){
			licenseImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets a one-element array with the size parameters appended, so it
					// shows only this image at index 0.
					ImageShow.show(new String[]{FieldVal.value(friendInfo.company_license) + "&w=600&h=600"} , 0, LookServiceActivity.this);
				}
			});
		}
		certificateImage.setImageUrl(FieldVal.value(friendInfo.company_certificate));
		if(!(FieldVal.value(friendInfo.company_certificate)).equals("")){
			certificateImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageShow.show(new String[]{FieldVal.value(friendInfo.company_certificate) + "&w=600&h=600" } , 0, LookServiceActivity.this);
				}
			});
		}
		userPhotoImage.setImageUrl(FieldVal.value(friendInfo.company_userphoto));
		if(!(FieldVal.value(friendInfo.company_userphoto)).equals("")){
			userPhotoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageShow.show(new String[]{FieldVal.value(friendInfo.company_userphoto) + "&w=600&h=600"} , 0, LookServiceActivity.this);
				}
			});
		}

		// Clears rows from any earlier call before the place images are appended again.
		placeLayout.removeAllViews();

		// Starts at -1 so the first image actually added gets position 0. Empty slots skip the
		// increment, so when only the second and third are set they get positions 0 and 1,
		// matching their indexes in imageUrls.
		int count = -1;

		if(!(FieldVal.value(friendInfo.company_placeshowone)).equals("")){

			addPlaceImage(FieldVal.value(friendInfo.company_placeshowone), null, false, ++count);
		}

		if(!(FieldVal.value(friendInfo.company_placeshowtwo)).equals("")){

			addPlaceImage(FieldVal.value(friendInfo.company_placeshowtwo), null, false, ++count);
		}

		if(!(FieldVal.value(friendInfo.company_placeshowthree)).equals("")){
			addPlaceImage(FieldVal.value(friendInfo.company_placeshowthree), null, false, ++count);
		}

	}

	public void addPlaceImage(String url, Bitmap b,
			final boolean isNew, final int position) {

		View view = LayoutInflater.from(this).inflate(R.layout.d_place_image_item, null);
		RemoteImageView image = (RemoteImageView) view.findViewById(R.id.d_place_image_image);
		ImageView remove = (ImageView) view.findViewById(R.id.d_place_image_remove);
		// The remove icon from the shared item layout is hidden because images here are only
		// viewed.
		remove.setVisibility(View.GONE);

		if(!url.equals("")){

			// Grows the array by one and copies the old entries, so after three calls it holds
			// three sized URLs in call order.
			String[] strs = new String[imageUrls.length + 1];
			for (int i = 0; i < imageUrls.length; i++) {
				strs[i] = imageUrls[i];
			}
			strs[strs.length - 1] = FieldVal.value(url) + "&w=600&h=600";
			imageUrls = strs;

			image.setImageUrl(url);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the imageUrls field at click time, so it then holds every place image
					// added, and position selects this one.
					ImageShow.show(imageUrls , position, LookServiceActivity.this);
				}
			});
		}

		placeLayout.addView(view);
	}

	
	@Override
	public void onClick(View v) {
		// Only the back button is routed here; image taps use their own anonymous listeners.
		switch (v.getId()) {
		case R.id.head_back_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
}
