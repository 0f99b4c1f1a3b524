/*
 * Base for the app's activities. On create and on resume it fetches the MyGlobal instance and runs
 * the storage-path and display setup while MyGlobal.width is still 0. Every setContentView
 * overload records the root view as contentView. In onDestroy it dismisses the progress dialog y,
 * then walks that view tree, clearing backgrounds and image drawables, and drops the reference.
 */
package com.caltevel.www.mystore.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltevel.www.interfaces.OnActivityExitListener;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.utils.MyUtil;

/**
 * All Activity Super class
 */
public abstract class UIBaseActivity extends Activity implements View.OnClickListener, OnActivityExitListener {

    protected MyGlobal myGlobal;
    protected Context context;
    public ProgressDialog y = null;
    private boolean loading = false;
    private final Object lock = new Object();
    private ViewGroup contentView = null;

    /**
     * Recurses depth-first, so children are always released before their parent. A leaf view fails
     * the ViewGroup cast, the exception is swallowed, and only its own resources are released. A
     * null root returns at once.
     */
    private void unbindViews(View root) {
        if (root == null) return;
        try {
            ViewGroup viewGroup = (ViewGroup) root;
            int childs = viewGroup.getChildCount();
            for (int i = 0; i < childs; i++) {
                View view = viewGroup.getChildAt(i);
                unbindViews(view);
            }
        } catch (Exception ex) {
        }
        releaseViewResources(root);
    }

    /**
     * Each step has its own try, so a view that is not an ImageView fails the cast and skips only
     * the image clearing.
     */
    private void releaseViewResources(View root) {
        try {
            root.setBackgroundDrawable(null);
        } catch (Exception ex) {
        }
        try {
            ImageView imageView = (ImageView) root;
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        } catch (Exception ex) {
        }
    }

    public void setLoading(boolean loading) {
        // Writes to loading are made under lock.
        synchronized (lock) {
            this.loading = loading;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myGlobal = MyGlobal.getInstance(this);
        context = this;
        // The setup runs only while MyGlobal.width is 0 and is skipped once width is nonzero.
        if (MyGlobal.width == 0) {
            MyUtil.initStoragePath(context);
            MyUtil.initDisplay(context);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and cleared before super.onDestroy. The view tree is released
        // afterwards, and contentView is nulled so the activity no longer holds it.
        if (y != null) {
            y.dismiss();
            y = null;
        }
        super.onDestroy();
        unbindViews(contentView);
        contentView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Repeats the create-time setup on resume when myGlobal is null or width reads 0.
        if (myGlobal == null) {
            myGlobal = MyGlobal.getInstance(this);
        }
        if (MyGlobal.width == 0) {
            MyUtil.initStoragePath(context);
            MyUtil.initDisplay(context);
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflates with no parent, then records the root through setContentView(View). The root
        // must be a ViewGroup or the cast throws.
        ViewGroup view = (ViewGroup) inflater.inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Stored for unbindViews in onDestroy. A view that is not a ViewGroup makes this cast
        // throw.
        contentView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        contentView = (ViewGroup) view;
    }
}
