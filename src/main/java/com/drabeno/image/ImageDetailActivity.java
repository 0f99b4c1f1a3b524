/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent's
 * "images" array, opening at its "index" extra, with a row of dots that tracks the selected page.
 * Each page is an ImageDetailFragment built by the inner adapter. Each fragment reports its image
 * view back, so onDestroy can recycle drawing-cache bitmaps. The share button downloads
 * currentImageUrl as raw bytes, writes them to a timestamp-named .jpg in the disk cache's picture
 * folder and asks the media scanner to index the file. currentImageUrl is set only by onCreate's
 * start index or by a page selection.
 */
package com.drabeno.image;

import com.caltevel.www.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.util.DateUtils;
import com.drabeno.util.NetUtil;
import com.drabeno.util.ToastMakeText;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.roger.quickviewpage.imagecache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;

public class ImageDetailActivity extends FragmentActivity {
    private ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Filled by each fragment's onImageViewCreated callback and walked in onDestroy; nothing in
     * this class removes entries.
     */
    ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private ViewGroup indicatorContainer;
    /**
     * One dot per image, built by createIndicators; onPageSelected indexes it with the same
     * positions as images.
     */
    ImageView[] indicators;
    /**
     * -1 means no start page; onCreate overwrites it with the "index" extra.
     */
    private int startIndex = -1;
    String[] images;
    ImageDetailActivity self = this;
    /**
     * URL that the share button downloads; null until onCreate or onPageSelected assigns it.
     */
    String currentImageUrl;

    /**
     * Only sends a scan broadcast for the file's Uri so the gallery can list the saved picture; it
     * does not wait for the scan.
     */
    static void scanMediaFile(Context context,String photo) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        File mediaFile = new File(photo);
        Uri contentUri = Uri.fromFile(mediaFile);

        mediaScanIntent.setData(contentUri);

        context.sendBroadcast(mediaScanIntent);

    }


    /**
     * The loading dialog opens first; the no-network, failure and completed-save paths each close
     * it.
     */
    protected void downloadImage() {
        DrabenoAlertDialog.loadDialog(self);
        // 获取网络状态
        if (NetUtil.isNetworkAvailable()) {
            // The callbacks run later, once the whole response body has arrived as a byte array.
            HttpUtil.getBinary(currentImageUrl, new BinaryHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    new ToastMakeText(self).showToast("下载失败,请重新下载");
                    DrabenoAlertDialog.closeDialog();
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    if(self==null||self.isFinishing())return;// 当已经被销毁, 防止抛异常

                    FileOutputStream bos = null;
                    DiskCache cache=null;
                    try {
                        // The cache is opened here to resolve the folder path and is cleared in
                        // finally, whether or not the write succeeded.
                        cache = DiskCache.openCache();
                        //创建文件夹
                        String dir = cache.createFilePath(self.getResources().getString(R.string.pic_cache));
                        File rootFile = new File(dir);
                        rootFile.mkdirs();
                        // The file name is the timestamp id plus ".jpg", whatever format the bytes
                        // are in.
                        File imageFile = new File(rootFile, DateUtils.generateTimestampId() + ".jpg");

                        bos = new FileOutputStream(imageFile);
                        bos.write(binaryData);

                        // The file: URL's path is the absolute path, which scanMediaFile turns
                        // back into a file Uri.
                        URL url= imageFile.toURL();
                        scanMediaFile(self,url.getPath());



                        new ToastMakeText(self).showToast("保存成功");


                    } catch (Exception e) {
                        e.printStackTrace();
                        new ToastMakeText(self).showToast("下载失败,请重新下载");
                    }finally {
                        // Flush and close each have their own try, so a failed flush still lets
                        // close and the cache clearing run.
                        DrabenoAlertDialog.closeDialog();
                        if (bos != null) {
                            try {
                                bos.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            if(cache!=null)cache.clearCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // With no network, no request is made: the dialog closes at once and the no_wifi text
            // is shown.
            DrabenoAlertDialog.closeDialog();
            new ToastMakeText(self).showToast(DrabenoApplication.getContext()
                    .getString(R.string.no_wifi));
        }

    }


    /**
     * Reads images, so images must be set before this call. For 3 images it builds three dots,
     * with dot 0 focused. Dots are created even for a single image, but they join the container
     * only when there is more than one, so onPageSelected can still index the array.
     */
    public void createIndicators(int count) {
        indicatorContainer.removeAllViews();
        // 准备小圆点的数组
        indicators = new ImageView[count];
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(this);
            // These 5x5 params are replaced by the margin params passed to addView below. The
            // added dots therefore wrap their content with 5 px side margins.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
            indicators[i] = imageView;

            // 设置刚开始打开程序时，第一个圆点为选中状态，类似 page 1-2-3 ，第一个dot为1高亮状态，其他为灰色
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.dot_focused);
            }
            // 其余的小圆点都设置成没选中的状态
            else {
                indicators[i].setBackgroundResource(R.drawable.dot_normal);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            // 把小圆点加到ViewGroupde布局中去
            // 当只有一张图的时候不用显示图标!
            if (images.length > 1) {
                indicatorContainer.addView(imageView, layoutParams);
            }
        }

    }

    /**
     * Called from a fragment's photo tap; onBackPressed repeats the same two calls instead of
     * calling super.
     */
    public void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.dy_slide_zoom_enter, R.anim.dy_slide_zoom_exit);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.dy_slide_zoom_enter, R.anim.dy_slide_zoom_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dy_layout_images);
        Intent intent = getIntent();
        // getExtras() must be non-null and contain "images"; a missing "index" reads as 0.
        startIndex = intent.getExtras().getInt("index");
        images = intent.getExtras().getStringArray("images");
        // The page count is fixed at images.length for the life of this adapter.
        pagerAdapter = new ImagePagerAdapter(
                getSupportFragmentManager(), images.length);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        indicatorContainer = (ViewGroup) findViewById(R.id.detailImages_container);
        // The dots must exist before setCurrentItem below, because the page listener indexes them.
        createIndicators(images.length);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The adapter count equals images.length, so position is already in range. For 3
            // images, position 2 focuses dot 2, resets dots 0 and 1, and points currentImageUrl at
            // images[2]. With a single image the dot styling is skipped, but the URL is still set.
            @Override
            public void onPageSelected(int position) {
                // 循环所有小圆点
                for (int i = 0; i < indicators.length; i++) {
                    // 利用position与dot的长度取余，防止position越界
                    int currentDotIndex = position % (indicators.length);
                    // 如果是被选做的小圆点
                    if (i == currentDotIndex) {
                        // 当只有一张图的时候不用显示图标!
                        // 设置图片为获取焦点状态
                        if (images.length > 1) {
                            indicators[i].setBackgroundResource(R.drawable.dot_focused);
                        }
                        // 设置在下载到手机
                        currentImageUrl = images[i];
                    }
                    // 其他的小圆点
                    else {
                        // 当只有一张图的时候不用显示图标!
                        if (images.length > 1) {
                            // 设置图片为保持原始状态
                            indicators[i].setBackgroundResource(R.drawable.dot_normal);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (startIndex != -1) {
            // The URL is assigned directly as well, because moving to the page already shown (such
            // as 0) does not fire onPageSelected.
            viewPager.setCurrentItem(startIndex);
            currentImageUrl = images[startIndex];
        }

        ((ImageView) findViewById(R.id.button_sharePicture))
                .setOnClickListener(new View.OnClickListener() {
                    // Downloads whatever page was last selected.
                    public void onClick(View v) {

                        downloadImage();
                    }
                });

    }

    @Override
    protected void onDestroy() {

        // Exceptions are swallowed per item and for the whole block, so super.onDestroy always
        // runs. The second loop turns the drawing cache on to fetch its bitmap, recycles it, turns
        // the cache off and clears the drawable.
        try{
            for(int i=0;i<images.length;i++){
                try {
                    ((ImageDetailFragment) pagerAdapter.getItem(i)).releaseImage();
                }catch (Exception e){

                }
            }

            for(int i=0;i<imageViews.size();i++){
                ImageView image=imageViews.get(i);
                image.setDrawingCacheEnabled(true);
                Bitmap b = image.getDrawingCache();
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
                image.setDrawingCacheEnabled(false);
                image.setImageDrawable(null);
            }
        }catch (Exception e){

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the pager query its adapter again each time the activity resumes.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new fragment for each position it is asked for. Each fragment's listener adds its
     * PhotoView to the activity's imageViews.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final int count;

        public ImagePagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ImageDetailFragment) object).releaseImage();
            // The fragment's bitmap is released before super saves its state and removes it.
            super.destroyItem(container, position, object);
        }
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(images[position], new ImageDetailFragment.OnImageDetailFragmentListener() {
                @Override
                public void onImageViewCreated(ImageView imageView) {
                    imageViews.add(imageView);
                }
            });
        }


    }


}
