/*
 * Binds a User received in the Intent extras, plus an address string, to a read-only profile
 * screen. onCreate takes the extras, and initViews fills the header and text fields, including the
 * contact name and service range. loadImages then sets three single images and a row of place
 * images. Tapped images open ImageShow with "&w=600&h=600" appended to the URL, and the place
 * images share one growing imageUrls array so the viewer can move between them. The header back
 * button closes the screen.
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

public class LookShangjiaActivity extends DrabenoActivity implements OnClickListener {

	/**
	 * Replaced by an empty User when the extra is missing, so initViews can read its fields
	 * without a null check.
	 */
	User friendInfo = null;
	/**
	 * Sized viewer URLs of the place images, appended to by addPlaceImage and shared by all of
	 * their click listeners.
	 */
	String[] imageUrls = new String[0];
	private String addsText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_shangjia_layout);
		
		// user is the field inherited from DrabenoActivity
		if(user!=null){
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null){
				friendInfo=(User) bundle.getSerializable("friendinfo");
				addsText = bundle.getString("adds");
			}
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
		// The write button is hidden because this screen edits nothing.
		hiddenButton.setVisibility(View.GONE);
		backButton= (Button) findViewById(R.id.head_back_btn);
		backButton.setBackgroundResource(R.drawable.head_back_left);
		backButton.setOnClickListener(this);
		titleText=(TextView) findViewById(R.id.head_title_txt);
		titleText.setText("商家资料");
		
		
		TextView rankNum = (TextView) findViewById(R.id.rank_num);

		rankNum.setText(FieldVal.value(friendInfo.companyTypeName));

		TextView name = (TextView) findViewById(R.id.name);
		// Picks nickname, else username, else realname, each compared after FieldVal.value; the
		// outer FieldVal.value call wraps the chosen string once more.
		name.setText(FieldVal.value((FieldVal.value(friendInfo.nickname).equals("") ? ((FieldVal.value(friendInfo.username).equals("")) ? FieldVal.value(friendInfo.realname) : FieldVal.value(friendInfo.username)) : FieldVal.value(friendInfo.nickname))));

		TextView touchName = (TextView) findViewById(R.id.touch_name);
		touchName.setText(FieldVal.value(friendInfo.touchname));

		TextView phone = (TextView) findViewById(R.id.phone);
		phone.setText(FieldVal.value(friendInfo.company_tel));

		TextView workTime = (TextView) findViewById(R.id.work_time);
		workTime.setText(FieldVal.value(friendInfo.businesstime));

		TextView shipOut = (TextView) findViewById(R.id.whether_ship_out);
		shipOut.setText(FieldVal.getSend(friendInfo.isdelivery));

		// In this layout the service range goes to service_range_text and the "adds" extra goes to
		// place1.
		TextView place = (TextView) findViewById(R.id.service_range_text);
		place.setText(FieldVal.value(friendInfo.servicerange_name));
		
		TextView accounts = (TextView) findViewById(R.id.place1);
		accounts.setText(FieldVal.value(addsText));

		licenseImage = (RemoteImageView) findViewById(R.id.company_license);
		certificateImage = (RemoteImageView) findViewById(R.id.company_certificate);
		userPhotoImage = (RemoteImageView) findViewById(R.id.user_photo);
		placeLayout = (LinearLayout) findViewById(R.id.place_image);

		loadImages();

	}

	private RemoteImageView licenseImage;
	private RemoteImageView certificateImage;
	private RemoteImageView userPhotoImage;
	private LinearLayout placeLayout;

	private void loadImages() {
		// The bare URL is always set, but a tap listener is attached only when the URL is
		// non-empty.
		licenseImage.setImageUrl(FieldVal.value(friendInfo.company_license));
		if(!(FieldVal.value(friendInfo.company_license)).equals("")){
			licenseImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageShow.show(new String[]{FieldVal.value(friendInfo.company_license) + "&w=600&h=600"} , 0, LookShangjiaActivity.this);
				}
			});
		}
		certificateImage.setImageUrl(FieldVal.value(friendInfo.company_certificate));
		if(!(FieldVal.value(friendInfo.company_certificate)).equals("")){
			certificateImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageShow.show(new String[]{FieldVal.value(friendInfo.company_certificate) + "&w=600&h=600"} , 0, LookShangjiaActivity.this);
				}
			});
		}
		userPhotoImage.setImageUrl(FieldVal.value(friendInfo.company_userphoto));
		if(!(FieldVal.value(friendInfo.company_userphoto)).equals("")){
			userPhotoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageShow.show(new String[]{FieldVal.value(friendInfo.company_userphoto) + "&w=600&h=600"} , 0, LookShangjiaActivity.this);
				}
			});
		}

		// Each addPlaceImage call inflates a new row and appends it, so the layout is cleared
		// first.
		placeLayout.removeAllViews();

		// Pre-increment from -1 numbers only the images actually added: with just the first and
		// third set, they get positions 0 and 1, the same as their indexes in imageUrls.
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
		// The shared item layout's remove icon is hidden because nothing can be deleted here.
		remove.setVisibility(View.GONE);

		if(!(url).equals("")){

			// Copies into an array one longer: the second call turns a one-entry array into two
			// entries, with the new sized URL last.
			String[] strs = new String[imageUrls.length + 1];
			for (int i = 0; i < imageUrls.length; i++) {
				strs[i] = imageUrls[i];
			}
			strs[strs.length - 1] = (FieldVal.value(url)) + "&w=600&h=600";
			imageUrls = strs;

			image.setImageUrl(url);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// imageUrls is read when the tap happens, so it contains all place images
					// added by then, and position picks this one.
					ImageShow.show(imageUrls , position, LookShangjiaActivity.this);
				}
			});
		}

		placeLayout.addView(view);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button reaches this handler; image taps have their own listeners.
		switch (v.getId()) {
		case R.id.head_back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

}
