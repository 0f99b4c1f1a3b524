/*
 * Lets the user pick up to a set number of phone pictures and returns their paths to the activity
 * that started it. TaskLocalImages calls loadImages off the main thread to group the media store's
 * PNG and JPEG images by folder, then on the main thread publishImages copies the result into
 * FileContainer's shared lists. The two adapters draw from those lists. A content observer posts a
 * message to ReloadHandler, which starts a new load when none is running. The done button sends
 * back the selected paths as "sel_images" with RESULT_OK.
 */
package com.caltevel.www.mystore.ui;

import com.caltevel.www.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.utils.FileContainer;
import com.caltevel.www.utils.FileContainer.MyDir;
import com.caltevel.www.utils.FileContainer.MyFile;
import com.caltevel.www.utils.MyImageLoader;
import com.caltevel.www.utils.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileSelectorActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Number of rows in the last image query, including rows that are later skipped.
     */
    private int imageCount;
    Cursor imageCursor = null;
    /**
     * Pictures in the grid: either all of FileContainer.files or those of one folder. It holds the
     * same MyFile objects, so selection flags set here also show in FileContainer.files.
     */
    ArrayList<MyFile> visibleFiles = new ArrayList<MyFile>();

    ListView dirList;
    GridView imageGrid;
    TextView titleView;
    TextView doneButton;
    TextView previewButton;
    LinearLayout previewLayout;

    /**
     * Target of the last camera capture, read again in onActivityResult.
     */
    File cameraFile;

    /**
     * Side of each square grid cell in pixels, set in onCreate before any adapter is built.
     */
    int columnWidth;
    int imageSize;
    /**
     * Id of the folder shown in the grid. -1 means all pictures; no folder gets -1 because folder
     * ids are cursor positions.
     */
    int selectedDirId = -1;

    /**
     * True from a load task's onPreExecute until its onPostExecute ends. ReloadHandler reads it so
     * that a change report starts no second load.
     */
    boolean loading2 = false;

    /**
     * Result of the last load, held until the main thread publishes it. Both are null when nothing
     * is waiting.
     */
    ArrayList<MyFile> loadedFiles;
    ArrayList<MyDir> loadedDirs;

    /**
     * Runs on the main thread, so the adapters never see the shared lists half built. Clearing
     * both fields afterwards makes a second call do nothing until the next load.
     */
    private void publishImages() {
        if (loadedFiles == null || loadedDirs == null)
            return;
        FileContainer.files.clear();
        FileContainer.files.addAll(loadedFiles);
        FileContainer.dirs.clear();
        FileContainer.dirs.addAll(loadedDirs);
        loadedFiles = null;
        loadedDirs = null;
    }

    /**
     * Created while the activity is being built, so it is bound to the main thread's looper, and
     * the load tasks it starts are created there.
     */
    Handler handler = new ReloadHandler(this);
    MyContentObserver contentObserver = new MyContentObserver(handler);

    /**
     * 获取屏幕宽度
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity ctx) {
        // Returns the width only. Older platforms fall back to the display's getWidth and
        // getHeight.
        Point p = new Point();
        Display d = ctx.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            d.getSize(p);
        else {
            p.x = d.getWidth();
            p.y = d.getHeight();
        }
        return p.x;
    }

    /**
     * Creates the adapter the first time. Later calls only notify it, because the adapter reads
     * FileContainer.dirs directly.
     */
    void refreshDirList() {
        if (dirsAdapter == null) {
            dirsAdapter = new DirsAdapter(this);
            dirList.setAdapter(dirsAdapter);
        } else {
            dirsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从本地相册加载所有相片,并创建相应的dir
     */
    final void loadImages() {
        // Both lists are rebuilt from scratch on every load into new lists, which replace the
        // shared ones on the main thread when loading ends. loading2 is checked before a reload
        // starts so that loads do not overlap.
        ArrayList<MyFile> newFiles = new ArrayList<MyFile>();
        ArrayList<MyDir> newDirs = new ArrayList<MyDir>();
        // Maps each folder path to its folder id, so a later image in the same folder joins the
        // existing folder instead of creating a new one.
        HashMap<String, Integer> dirIds = new HashMap<String, Integer>();

        final String[] imageColumns = {Images.Media._ID, Images.Media.DATA, Images.Media.SIZE};
        final String imageOrderBy = Images.Media.DATE_MODIFIED + " DESC";
        // Sorted newest first, so the first image met in each folder is its newest one and becomes
        // its cover.
        imageCursor = managedQuery(Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                null, null, imageOrderBy);
        if (imageCursor != null) {
            int columnId = imageCursor.getColumnIndex(Images.Media._ID);//id
            int columnSize = imageCursor.getColumnIndex(Images.Media.SIZE);//大小
            int columnData = imageCursor.getColumnIndex(Images.Media.DATA);//路径
            imageCount = imageCursor.getCount();
            MyFile f;
            for (int i = 0; i < imageCount; i++) {
                if (imageCursor.moveToPosition(i)) {
                    f = new MyFile();
                    f.setId(imageCursor.getInt(columnId));
                    f.setSize(imageCursor.getLong(columnSize));
                    String path = imageCursor.getString(columnData);
                    // The text after the last dot. A path with no dot yields the whole path, which
                    // fails the extension test. "IMG.JPG" passes, because the test ignores case.
                    String type = path.substring(path.lastIndexOf(".") + 1);
                    if (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg")) {
                        // Files are kept only when setPath returns true.
                        if (f.setPath(path)) {
                            //通过父目录名建立映射
                            int ind = f.getPath().lastIndexOf(f.getName());
                            // The path up to the last occurrence of the file's name. For
                            // /sdcard/DCIM/a.jpg with name a.jpg, the key is /sdcard/DCIM/, with
                            // its trailing slash.
                            String dirPath = f.getPath().substring(0, ind);
                            Integer knownId = dirIds.get(dirPath);
                            int mapInd = knownId != null ? knownId : -1;
                            if (mapInd < 0) {
                                MyDir dir = new MyDir();
                                // The folder id is the cursor position of its first file. With
                                // images at rows 0 and 3 in one folder and row 1 in another, the
                                // folders get ids 0 and 1, and the image at row 3 gets id 0.
                                dir.setId(i);
                                dir.setPath(dirPath);
                                dir.setSize(f.getSize());
                                dir.setCoverPath(f.getPath());
                                dir.setCoverId(f.getId());
                                dir.setCount(1);
                                newDirs.add(dir);
                                dirIds.put(dirPath, i);
                                // When the folder already exists, mapInd keeps the id that dirIds
                                // holds for it. A new folder's cover, size and count of 1 come from
                                // this first file only.
                                mapInd = i;
                            }
                            f.setDirId(mapInd);
                            newFiles.add(f);
                        }
                    }
                }
            }
        }
        loadedFiles = newFiles;
        loadedDirs = newDirs;
    }

    /**
     * Preview mode ignores the grid filter and collects selected pictures from every folder.
     * Otherwise all grid pictures are passed. Position is sent as a string under "select".
     */
    void onItemSelected(boolean isPreview, int position) {
        // The viewer pages through the selected pictures when previewing, else those shown.
        ArrayList<FileInfo> pictures = new ArrayList<FileInfo>();
        for (MyFile f : isPreview ? FileContainer.files : visibleFiles) {
            if (!isPreview || f.isSelected()) {
                FileInfo picture = new FileInfo();
                picture.path = f.getPath();
                pictures.add(picture);
            }
        }
        Intent intent = new Intent(this, ActivityGallery.class);
        intent.putParcelableArrayListExtra("files", pictures);
        intent.putExtra("select", String.valueOf(position));
        startActivity(intent);
    }

    void onPhotoSaved(String path) {
    }

    /**
     * Rebuilds the grid list from FileContainer.files, filtered by selectedDirId, then lazily
     * creates or notifies the grid adapter.
     */
    final void refreshFileList() {
        visibleFiles.clear();
        if (selectedDirId == -1)
            visibleFiles.addAll(FileContainer.files);
        else {
            for (MyFile f : FileContainer.files) {
                if (f.getDirId() == selectedDirId) {
                    visibleFiles.add(f);
                }
            }
        }
        if (filesAdapter == null) {
            filesAdapter = new FilesAdapter(this);
            imageGrid.setAdapter(filesAdapter);
        } else
            filesAdapter.notifyDataSetChanged();
    }

    void registerImageObserver() {
        // Registered with notifyForDescendants false, so only changes reported on the images
        // collection URI itself reach the observer, not changes on a single image's URI.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
    }

    DirsAdapter dirsAdapter;
    FilesAdapter filesAdapter;

    /**
     * Wires the title bar, the folder panel and the grid. It must run before the first load ends,
     * because finishLoading fills dirList and imageGrid.
     */
    void initViews() {
        ((TextView) findViewById(R.id.title)).setText("手机相册");
        findViewById(R.id.ivLeft).setOnClickListener(this);

        doneButton = (TextView) findViewById(R.id.tvRight);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(this);
        previewLayout = (LinearLayout) findViewById(R.id.previewscroll);
        titleView = (TextView) findViewById(R.id.title2);
        titleView.setOnClickListener(this);
        previewButton = (TextView) findViewById(R.id.yulan);
        previewButton.setOnClickListener(this);
        previewButton.setEnabled(false);
        findViewById(R.id.previewscroll).setOnClickListener(this);

        dirList = (ListView) findViewById(R.id.preview_listview);
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Row 0 is the "all images" entry, so a later row maps to dirs[position - 1]. For
                // example, row 2 is the folder at index 1.
                if (position == 0) {
                    selectedDirId = -1;
                    titleView.setText("所有图片");
                } else {
                    position--;
                    selectedDirId = FileContainer.dirs.get(position).getId();
                    titleView.setText(FileContainer.dirs.get(position).getName());
                }
                refreshDirList();
                refreshFileList();
                // Hides the folder panel 300 ms after the tap, once the lists are refreshed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        previewLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }
        });
        imageGrid = (GridView) findViewById(R.id.grid);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Ignores taps past the end of the list, for example when the list was cleared
                // while a tap was queued.
                if (visibleFiles == null || visibleFiles.size() < position + 1)
                    return;
                int imageId = visibleFiles.get(position).getId();

                // A file with id -1 stands for the camera tile, not a stored picture.
                if (imageId == -1) {
                    openCamera();
                } else {
                    onItemSelected(false, position);
                }
            }
        });
    }

    /**
     * Names the capture after the current time in milliseconds and shares it with the camera
     * through this app's FileProvider authority. When no camera app handles the intent, nothing
     * happens.
     */
    void openCamera() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        String filename = System.currentTimeMillis() + ".jpg";
        try {
            cameraFile = new File(MyUtil.getSavedPath(this), filename);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
            getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getImageByCamera.putExtra("return-data", true);
            startActivityForResult(getImageByCamera, 1);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * With a limit of 9 and three pictures picked, the buttons read "完成(3/9)" and "预览(3)". With
     * none picked, both are disabled.
     */
    void updateButtons() {
        if (FileContainer.getSelectedCount() == 0) {
            previewButton.setText("预览");
            doneButton.setText("完成");
            previewButton.setEnabled(false);
            doneButton.setEnabled(false);
        } else {
            doneButton.setText("完成(" + FileContainer.getSelectedCount() + "/" + FileContainer.getMaxCount() + ")");
            previewButton.setText("预览(" + FileContainer.getSelectedCount() + ")");
            previewButton.setEnabled(true);
            doneButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request 0: RESULT_OK refreshes the grid and buttons, and a cancel closes this
            // screen. Request 1: the camera picture is added to the media store. Request 2:
            // RESULT_OK closes this screen.
            if (requestCode == 0) {
                refreshFileList();
                updateButtons();
            } else if (requestCode == 1) {
                if (cameraFile != null) {
                    MyUtil.insertMedia(this, cameraFile.getAbsolutePath());
                    onPhotoSaved(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == 2) {
                finish();
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 0) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the folder panel first, and leaves the screen only when the panel is not
        // shown.
        if (previewLayout.isShown())
            previewLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.title2:
                previewLayout.setVisibility(previewLayout.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.previewscroll:
                previewLayout.setVisibility(View.GONE);
                break;
            case R.id.yulan:
                onItemSelected(true, 0);
                break;
            case R.id.tvRight:
                if (this == null || isFinishing())
                    return;
                // Reads the selected paths off the main thread, with a dialog shown meanwhile.
                // Then it puts them into the intent that started this activity as "sel_images" and
                // finishes with RESULT_OK.
                new AsyncTask() {

                    protected ArrayList<String> loadSelectedPaths(Void... params) {
                        ArrayList<String> paths = new ArrayList<String>();
                        try {
                            // If getSelectedPaths throws, nothing is added and an empty list is
                            // returned.
                            paths.addAll(FileContainer.getSelectedPaths());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return paths;
                    }

                    protected void deliverResult(ArrayList<String> paths) {
                        super.onPostExecute(paths);
                        DrabenoAlertDialog.closeDialog();
                        Intent intent = getIntent();
                        intent.putStringArrayListExtra("sel_images", paths);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        return loadSelectedPaths((Void[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        deliverResult((ArrayList<String>) result);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        DrabenoAlertDialog.loadDialog(FileSelectorActivity.this);
                    }
                }.execute(new Void[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_selector);
        int padding_in_dp = getResources().getDimensionPixelSize(R.dimen.dp_61);
        // Three columns share the width left after padding on both sides. A 1080 px screen with
        // 100 px padding gives (1080 - 200) / 3 = 293 px.
        columnWidth = (getScreenWidth(this) - padding_in_dp * 2) / 3;
        imageSize = getResources().getDimensionPixelSize(R.dimen.dp_80);
        // The observer is registered before the first load, so changes made while it runs still
        // reach ReloadHandler, which skips them while loading2 is true.
        registerImageObserver();
        initViews();
        new TaskLocalImages(this).execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer first so no reload starts on a destroyed screen. Clearing the
        // shared lists leaves them empty for the next user of FileContainer.
        getContentResolver().unregisterContentObserver(contentObserver);
        if (imageCursor != null)
            imageCursor.close();
        FileContainer.files.clear();
        FileContainer.dirs.clear();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A background load: the dialog and loading2 are set on the main thread, loadImages runs on a
     * worker thread, and publishing and refreshing happen back on the main thread.
     */
    class TaskLocalImages extends AsyncTask {
        ProgressDialog pd;
        final FileSelectorActivity activity;

        protected Void loadInBackground(Void... params) {
            try {
                activity.loadImages();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void finishLoading(Void result) {
            super.onPostExecute(result);
            // Skips publishing when the activity is finishing, so its lists are not refreshed
            // after it has closed.
            if (activity != null && !activity.isFinishing()) {
                try {
                    if (pd != null)
                        pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pd = null;
                try {
                    activity.publishImages();
                    activity.refreshDirList();
                    activity.refreshFileList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when the activity is finishing, so later change reports can start a
            // load again.
            activity.loading2 = false;
        }

        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        protected void onPostExecute(Object result) {
            finishLoading((Void) result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            activity.loading2 = true;
            if (activity != null && !activity.isFinishing()) {
                if (pd != null) {
                    pd.dismiss();
                }
                pd = ProgressDialog.show(activity, "", "正在加载中...");
            }
        }

        TaskLocalImages(FileSelectorActivity activity) {
            super();
            this.activity = activity;
        }
    }

    static class ReloadHandler extends Handler {
        final FileSelectorActivity activity;

        ReloadHandler(FileSelectorActivity activity) {
            super();
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            // 0x2710 is 10000, the what value MyContentObserver sends. It acts on what alone and
            // ignores the "change_uri" data.
            if (msg.what == 0x2710 && !activity.loading2)
                try {
                    activity.new TaskLocalImages(activity).execute(new Void[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return;
        }
    }

    /**
     * Folder panel adapter. It reads FileContainer.dirs directly and marks the row matching
     * selectedDirId with the bottomRight icon.
     */
    class DirsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        final FileSelectorActivity activity;

        public int getCount() {
            // One extra row at position 0 for "all images".
            return FileContainer.dirs.size() + 1;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.preview_list_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.bottomRight = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.name2 = (TextView) convertView.findViewById(R.id.TextView01);
                holder.tag = (TextView) convertView.findViewById(R.id.TextView02);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {
                // The "all images" row reuses the cover of the first folder, which holds the
                // newest image. With no folders, the default picture is shown instead.
                MyDir mImage = FileContainer.dirs.isEmpty() ? null : FileContainer.dirs.elementAt(0);
                if (activity.selectedDirId == -1)
                    holder.bottomRight.setVisibility(View.VISIBLE);
                else
                    holder.bottomRight.setVisibility(View.INVISIBLE);
                holder.name2.setText("所有图片");
                holder.tag.setVisibility(View.GONE);
                if (mImage != null)
                    MyImageLoader.load2(activity, holder.image, "file://" + mImage.getCoverPath(), R.drawable.default_pic, R.drawable.default_pic, true, activity.imageSize / 2, activity.imageSize / 2);
                else
                    holder.image.setImageResource(R.drawable.default_pic);
            } else {
                holder.tag.setVisibility(View.VISIBLE);
                // Rows from 1 on are shifted by one to skip the "all images" row. Each shows the
                // folder's cover, its name and its stored count.
                MyDir dir = FileContainer.dirs.elementAt(position - 1);
                if (dir.getId() == activity.selectedDirId)
                    holder.bottomRight.setVisibility(View.VISIBLE);
                else
                    holder.bottomRight.setVisibility(View.INVISIBLE);
                MyImageLoader.load2(activity, holder.image, "file://" + dir.getCoverPath(), R.drawable.default_pic, R.drawable.default_pic, true, activity.imageSize / 2, activity.imageSize / 2);
                holder.name2.setText(dir.getName());
                holder.tag.setText(dir.getCount() + "张");
            }
            return convertView;
        }

        class ViewHolder {
            ImageView bottomRight;
            ImageView image;
            TextView name2;
            TextView tag;
        }


        public DirsAdapter(FileSelectorActivity mActivity) {
            super();
            activity = mActivity;
            inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        }
    }

    /**
     * Grid adapter over visibleFiles. Each cell has a check area that toggles selection within
     * FileContainer's limit.
     */
    class FilesAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        final FileSelectorActivity activity;


        public int getCount() {
            return activity.visibleFiles.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item, null);
                // Square cells. The thumbnail is decoded at a third of the cell side to save
                // memory.
                convertView.setLayoutParams(new AbsListView.LayoutParams(activity.columnWidth, activity.columnWidth));
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.imageView0);
                holder.bottomRight = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.selected = (ImageView) convertView.findViewById(R.id.imageView3);
                holder.rl_take = (RelativeLayout) convertView.findViewById(R.id.rl_take);
                holder.rl_selected = (RelativeLayout) convertView.findViewById(R.id.rl_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyFile file = activity.visibleFiles.get(position);
            if (file.getId() == -1) {
                holder.rl_take.setVisibility(View.VISIBLE);
                holder.rl_selected.setVisibility(View.GONE);
            } else {
                holder.rl_take.setVisibility(View.GONE);
                holder.rl_selected.setVisibility(View.VISIBLE);
                MyImageLoader.load2(activity, holder.image, "file://" + file.getPath(), R.drawable.no_pic, R.drawable.no_pic, true, activity.columnWidth / 3, activity.columnWidth / 3);
                holder.selected.setSelected(file.isSelected());
                // Recycled views get a new listener at every bind, so the position is read from
                // this tag, not from a captured variable.
                holder.rl_selected.setTag("check" + position);

                if (file.isSelected())
                    holder.bottomRight.setVisibility(View.VISIBLE);
                else
                    holder.bottomRight.setVisibility(View.GONE);
                holder.rl_selected.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Strips the five letters of "check". For example, "check12" gives 12.
                        int select = Integer.parseInt(arg0.getTag().toString().substring(5));
                        boolean isChecked = activity.visibleFiles.get(select).isSelected();
                        isChecked = !isChecked;
                        // Selecting is refused once the count reaches the maximum, while
                        // deselecting always goes through. The flag, FileContainer by id, the
                        // check view, the overlay and the buttons are updated together.
                        if (isChecked && FileContainer.getSelectedCount() == FileContainer.getMaxCount()) {
                            Toast.makeText(activity, String.format("你最多只能选择%d张图片", FileContainer.getMaxCount()), Toast.LENGTH_SHORT).show();
                        } else {
                            activity.visibleFiles.get(select).setSelected(isChecked);
                            FileContainer.setSelected(activity.visibleFiles.get(select).getId(), isChecked);
                            arg0.setSelected(isChecked);
                            ((ViewGroup) arg0.getParent()).findViewById(R.id.imageView2).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            activity.updateButtons();
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            ImageView bottomRight;
            ImageView image;
            ImageView selected;
            RelativeLayout rl_take;
            RelativeLayout rl_selected;
        }

        public FilesAdapter(FileSelectorActivity mActivity) {
            super();
            activity = mActivity;
            inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        }
    }

    /**
     * Forwards every media store change to the handler as message 10000, with the URI as text
     * under "change_uri".
     */
    public class MyContentObserver extends ContentObserver {
        Handler handler;

        public void onChange(boolean selfChange) {
            // Older platforms call the one-argument form, which passes a null URI.
            onChange(selfChange, null);
        }

        public void onChange(boolean selfChange, Uri uri) {
            if (handler != null) {
                Message hmsg = handler.obtainMessage();
                hmsg.what = 10000;
                Bundle data = new Bundle();
                data.putString("change_uri", uri != null ? uri.toString() : null);
                hmsg.setData(data);
                handler.sendMessage(hmsg);
            }
        }

        public MyContentObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }
    }
}
