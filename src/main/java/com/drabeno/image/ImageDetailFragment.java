/*
 * Shows one zoomable page: the URL comes from the "imgUrl" argument in onCreate, and onCreateView
 * inflates a PhotoView and hands it to the optional listener. onActivityCreated then loads the
 * image with Picasso, but only when the host is ImageDetailActivity. A tap closes the host with
 * its transition. releaseImage runs from onDestroyView, onDestroy and the pager adapter, and nulls
 * photoView so later calls do nothing.
 */
package com.drabeno.image;

import com.caltevel.www.R;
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
import com.roger.quickviewpage.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

public class ImageDetailFragment extends Fragment {
    private String imageUrl;
    private PhotoView photoView;
    /**
     * Set only by the one-argument constructor; a fragment the system re-creates through the empty
     * constructor has none, so onCreateView skips the callback.
     */
    private OnImageDetailFragmentListener listener= null;

    ImageDetailFragment self = this;

    public ImageDetailFragment(){}

    public ImageDetailFragment(OnImageDetailFragmentListener listener){
        this.listener=listener;
    }
    public static ImageDetailFragment newInstance(String imageUrl,OnImageDetailFragmentListener listener) {
        final ImageDetailFragment f = new ImageDetailFragment(listener);
        final Bundle args = new Bundle();
        // The URL travels in the arguments so that it survives re-creation, which the listener
        // does not.
        args.putString("imgUrl", imageUrl);
        f.setArguments(args);
        return f;
    }

    public void releaseImage(){
        if(photoView!=null){
            try{
                photoView.setDrawingCacheEnabled(true);
                Bitmap b = photoView.getDrawingCache();
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
                photoView.setDrawingCacheEnabled(false);
                photoView.setImageDrawable(null);
                photoView=null;

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isImageDetailActivity = ImageDetailActivity.class.isInstance(getActivity());
        try {
            if (isImageDetailActivity) {
                // A null or empty URL loads the default image built by HttpUtil.buildResourceUrl,
                // and a failed load shows dy_empty_photo. RGB_565 uses 2 bytes per pixel instead
                // of ARGB_8888's 4. Any exception here is swallowed.
                Picasso.with(getActivity()).load(TextUtils.isEmpty(imageUrl)?HttpUtil.buildResourceUrl("/Public/image/default.png"):imageUrl)
                        .error(R.drawable.dy_empty_photo).config(Bitmap.Config.RGB_565).into(photoView);
            }
        } catch (Exception e) {
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give "", which falls back to the default image.
        imageUrl = getArguments() != null ? getArguments().getString("imgUrl") : "";

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dy_image_detail_fragment, container, false);

        photoView = (PhotoView) v.findViewById(R.id.image);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                try {
                    // Outside ImageDetailActivity the cast throws, and the exception is only
                    // printed.
                    ImageDetailActivity activity = (ImageDetailActivity) self.getActivity();
                    activity.finishWithTransition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if(listener!=null){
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

    public interface OnImageDetailFragmentListener {
        void onImageViewCreated(ImageView view);
    }

}
