package com.caltevel.www.gov.ap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltevel.www.R;
import com.drabeno.http.HttpUtil;
import com.roger.quickviewpage.photoview.PhotoView;
import com.roger.quickviewpage.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

/**
 * Pager page that shows one image, either from a URL or a drawable resource id, and reports taps
 * and view readiness to an optional listener.
 */
public class ImageAdvPagerFragment extends Fragment {
	private PhotoView photoView;
	private String imageUrl = null;
	// The image resource id supplied by caller user
	private int imageResId = -1;

	OnImageAdvPagerFragmentListener listener = null;

	public ImageAdvPagerFragment() {

	}

	/**
	 * The listener is held only in a field, not in the arguments, so a fragment re-created by the
	 * system through the public constructor has no listener.
	 */
	private ImageAdvPagerFragment(OnImageAdvPagerFragmentListener l) {
		this.listener = l;
	}

	/**
	 * Builds a page for a drawable resource; onActivityCreated loads it only when resId is greater
	 * than 0.
	 */
	public static ImageAdvPagerFragment newInstance(int resId,
			OnImageAdvPagerFragmentListener l) {
		final ImageAdvPagerFragment f = new ImageAdvPagerFragment(l);

		final Bundle args = new Bundle();
		args.putInt("resId", resId);
		f.setArguments(args);

		return f;
	}

	/**
	 * Builds a page for a remote image URL; a URL argument takes precedence over a resource id in
	 * onCreate.
	 */
	public static ImageAdvPagerFragment newInstance(String imgUrl,
			OnImageAdvPagerFragmentListener l) {
		final ImageAdvPagerFragment f = new ImageAdvPagerFragment(l);

		final Bundle args = new Bundle();
		args.putString("imgUrl", imgUrl);
		f.setArguments(args);

		return f;
	}

	/**
	 * Releases the shown image and clears the view, URL and resource id; any exception is logged
	 * so teardown goes on.
	 */
	public void reset() {
		try {
			if (photoView != null) {
				// The drawing cache has to be enabled before getDrawingCache can return a bitmap
				// to recycle.
				photoView.setDrawingCacheEnabled(true);
				Bitmap bitmap = photoView.getDrawingCache();
				if (bitmap != null && bitmap.isRecycled() == false) {
					bitmap.recycle();
				}
				photoView.setDrawingCacheEnabled(false);
				photoView.setImageDrawable(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared after the try so the references drop even when recycling throws.
		photoView = null;
		imageUrl = null;
		imageResId = -1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// A URL wins over a resource id; with neither set, nothing is loaded and the view
			// stays empty.
			if (!TextUtils.isEmpty(imageUrl)) {
				Picasso.with(getActivity())
				.load(!TextUtils.isEmpty(imageUrl) ? imageUrl : HttpUtil
						.buildResourceUrl("/Public/image/default.png")).error(R.drawable.background_dark).into(photoView);

			} else if (imageResId > 0) {
				// Both branches show background_dark if loading fails.
				Picasso.with(getActivity()).load(imageResId).error(R.drawable.background_dark).into(photoView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checks imgUrl first, so a bundle holding both keys loads the URL.
		if (getArguments() != null && getArguments().containsKey("imgUrl")) {
			imageUrl = getArguments().getString("imgUrl");
		} else if (getArguments() != null && getArguments().containsKey("resId")) {
			imageResId = getArguments().getInt("resId");
		}
	}

	private void readImageArguments() {
		if (getArguments() != null && getArguments().containsKey("imgUrl")) {
			imageUrl = getArguments().getString("imgUrl");
		} else if (getArguments() != null && getArguments().containsKey("resId")) {
			imageResId = getArguments().getInt("resId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_image_adv_pager,
				container, false);

		// The image source is cleared when the view is destroyed, so read it again for a new view.
		readImageArguments();

		photoView = (PhotoView) v.findViewById(R.id.photoView);
		// Taps are forwarded to the listener through PhotoTapListener.
		photoView
				.setOnPhotoTapListener(new PhotoTapListener(this));

		// Called on every view creation, so a listener may get this more than once for one
		// fragment.
		if (listener != null) {
			listener.onImageViewReady(photoView);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// reset runs before super so the view is still attached while its image is released.
		reset();
		super.onDestroyView();
	}

	/**
	 * Forwards photo taps to the fragment's listener, if any; tap coordinates are ignored.
	 */
	static class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		final ImageAdvPagerFragment fragment;

		PhotoTapListener(final ImageAdvPagerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPhotoTap(final View v, final float x, final float y) {
			// The listener is read at tap time, so one set after the view was built is still used.
			if(fragment.listener != null)
				fragment.listener.onPhotoTapped();
		}
	}

	/**
	 * Callbacks from an image pager page to its owner.
	 */
	public interface OnImageAdvPagerFragmentListener {
		void onPhotoTapped();
		/**
		 * Gives the owner the page's view once it is inflated, before any image is loaded.
		 */
		void onImageViewReady(ImageView imageView);
	}
}
