/*
 * Shows one image in a zoomable PhotoView, taken from either a URL or a drawable resource id that
 * a newInstance factory stores in the fragment arguments. onCreate and onActivityCreated read the
 * arguments into fields, onCreateView inflates the layout and hands the PhotoView to the listener,
 * and onActivityCreated then loads the image through Picasso. Taps on the photo are forwarded to
 * the listener. releaseImage frees the view's drawing-cache bitmap, detaches the drawable and
 * resets the fields, and both destroy callbacks run it.
 */
package com.caltevel.www;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabeno.http.HttpUtil;
import com.roger.quickviewpage.photoview.PhotoView;
import com.roger.quickviewpage.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.squareup.picasso.Picasso;

public class ImageDetailPagerFragment extends Fragment {
    private String imageUrl = null;
    /**
     * -1 means no resource; only ids greater than zero are ever loaded.
     */
    private int imageResId = -1;

    private PhotoView photoView;

    /**
     * Kept in a field, not in the arguments, so a fragment rebuilt through the no-argument
     * constructor has a null listener and skips both callbacks.
     */
    OnImageDetailPagerFragmentListener listener = null;

    private ImageDetailPagerFragment(OnImageDetailPagerFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Only the "imgUrl" key is set, so the resource-id path is never taken for this instance.
     */
    public static ImageDetailPagerFragment newInstance(String imgUrl, OnImageDetailPagerFragmentListener listener) {
        final ImageDetailPagerFragment f = new ImageDetailPagerFragment(listener);

        final Bundle args = new Bundle();
        args.putString("imgUrl", imgUrl);
        f.setArguments(args);

        return f;
    }
    public static ImageDetailPagerFragment newInstance(int resId, OnImageDetailPagerFragmentListener listener) {
        final ImageDetailPagerFragment f = new ImageDetailPagerFragment(listener);

        final Bundle args = new Bundle();
        args.putInt("resId", resId);
        f.setArguments(args);

        return f;
    }

    public ImageDetailPagerFragment() {

    }

    /**
     * Runs from both onDestroyView and onDestroy; the second call finds photoView null and only
     * resets the fields. Any exception while clearing the view is printed and swallowed, and the
     * fields are reset anyway.
     */
    public void releaseImage() {
        try {
            if (photoView != null) {
                // Enabling the cache lets getDrawingCache build and return the bitmap the view
                // draws into, so it can be recycled below.
                photoView.setDrawingCacheEnabled(true);
                Bitmap bitmap =photoView. getDrawingCache();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle(); // 回收图片所占的内存
                }
                photoView.setDrawingCacheEnabled(false);
                photoView.setImageDrawable(null);
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }

        photoView = null;
        imageUrl = null;
        imageResId = -1;
    }

    /**
     * Does nothing until onCreateView has set photoView, or after releaseImage has cleared it.
     */
    public void loadResourceImage(int resId) {
        try{
            if (resId > 0 && photoView != null) {
                Picasso.with(getActivity()).load(resId).error(R.drawable.image_default).into(photoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void loadImage(String imgUrl) {
        try {
            if (!TextUtils.isEmpty(imgUrl) && photoView != null) {
                Picasso.with(getActivity()).load(TextUtils.isEmpty(imgUrl)
                        ? HttpUtil.buildResourceUrl("/Public/image/default.png")
                        : imgUrl)
                        .error(R.drawable.image_default).into(photoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view may be recreated after releaseImage cleared these, so read them again.
        if (getArguments() != null && getArguments().containsKey("imgUrl")) {
            imageUrl = getArguments().getString("imgUrl");
        } else if(getArguments() != null && getArguments().containsKey("resId")) {
            imageResId = getArguments().getInt("resId");
        }

        // 加载图片
        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(getActivity()).load(TextUtils.isEmpty(imageUrl)
                        ? HttpUtil.buildResourceUrl("/Public/image/default.png") : imageUrl)
                        .error(R.drawable.category_default).into(photoView);
            } else if(imageResId > 0) {
                Picasso.with(getActivity()).load(imageResId).error(R.drawable.category_default).into(photoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("imgUrl")) {
            imageUrl = getArguments().getString("imgUrl");
        } else if(getArguments() != null && getArguments().containsKey("resId")) {
            imageResId = getArguments().getInt("resId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.roger_image_detail_fragment, container, false);

        photoView = (PhotoView) v.findViewById(R.id.image);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                if (listener != null) {
                    listener.onImageTap();
                }
            }
        });

        if (listener != null) {
            // The listener gets the view before any image has been loaded into it.
            listener.onImageViewCreated(photoView);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        releaseImage();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        releaseImage();
        super.onDestroyView();
    }

    public interface OnImageDetailPagerFragmentListener {
        public void onImageViewCreated(ImageView imageView);
        public void onImageTap();
    }
}
