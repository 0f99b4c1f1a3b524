/*
 * Keeps the content as an ordered column of children in one vertical LinearLayout: EditText blocks
 * and ImageBlock frames. init adds the first empty text block, and insertText and insertImage only
 * ever append at the end. The three getters walk the children in order to produce HTML,
 * newline-separated lines or a character count. Local picture numbers come from localImageCount
 * and are stored on each block, so a delete reports the number the picture got when it was added.
 */
package com.caltevel.www.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltevel.www.interfaces.OnDeletePicListener;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Text-and-picture editor: a column of text blocks and picture blocks. Pictures are added at the
 * end, each followed by a fresh text block. A picture's delete button removes it and, for a
 * picture added from a local file, tells the screen (an OnDeletePicListener) which one it was:
 * its number among the local pictures in the order they were added.
 */
public class RichTextEditor extends ScrollView {

	/**
	 * The only direct child of the ScrollView, since a ScrollView holds one child; every block
	 * lives inside it.
	 */
	private LinearLayout allLayout;
	private LayoutClickListener layoutClickListener;
	/** Number of pictures added from a local file so far, deleted ones included. */
	private int localImageCount = 0;

	public RichTextEditor(Context context) {
		super(context);
		init(context);
	}

	public RichTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		allLayout = new LinearLayout(context);
		allLayout.setOrientation(LinearLayout.VERTICAL);
		addView(allLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starting with one text block means the column is never empty, so getChildAt(count - 1)
		// in insertText and insertImage always finds a view.
		addTextBlock("");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any touch on the editing area counts as a click on it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && layoutClickListener != null) {
			layoutClickListener.onLayoutClick();
		}
		// The event is passed on unchanged, so the click notice never stops scrolling or typing.
		return super.onInterceptTouchEvent(ev);
	}

	public void setLayoutClickListener(LayoutClickListener listener) {
		this.layoutClickListener = listener;
	}

	private EditText addTextBlock(String text) {
		EditText edit = new EditText(getContext());
		// Colour 0 is fully transparent; it hides the EditText's own background so the blocks read
		// as one page.
		edit.setBackgroundColor(0);
		edit.setText(text);
		allLayout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return edit;
	}

	/**
	 * Adds a line of text: it fills the last text block when that is still empty, otherwise it
	 * becomes a new block.
	 */
	public void insertText(String text) {
		// Example: right after a picture, the last block is the empty one insertImage added, so
		// the text goes into it instead of leaving an empty block in between.
		View last = allLayout.getChildAt(allLayout.getChildCount() - 1);
		if (last instanceof EditText && ((EditText) last).getText().length() == 0) {
			((EditText) last).setText(text);
		} else {
			addTextBlock(text);
		}
	}

	/**
	 * Adds a picture. path is the local file ("" for a picture that only exists on the server),
	 * url its address on the server; the local file is shown when there is one.
	 */
	public void insertImage(String path, String url) {
		final ImageBlock block = new ImageBlock(getContext(), path, url);
		if (!TextUtils.isEmpty(path)) {
			// Only local pictures take a number, and numbers count up and are never reused. With
			// local a, server b and local c, a gets 0 and c gets 1, and deleting a later still
			// leaves c reporting 1.
			block.localIndex = localImageCount++;
		}
		// An empty text block at the end is taken out and put back below the picture.
		View last = allLayout.getChildAt(allLayout.getChildCount() - 1);
		if (last instanceof EditText && ((EditText) last).getText().length() == 0) {
			allLayout.removeView(last);
		}
		allLayout.addView(block, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every picture is followed by a text block, so the user can go on typing below it.
		addTextBlock("");
	}

	private void deleteImage(ImageBlock block) {
		allLayout.removeView(block);
		// Server-only pictures keep localIndex -1 and report nothing; the notice also goes nowhere
		// when the context does not implement OnDeletePicListener.
		if (block.localIndex >= 0 && getContext() instanceof OnDeletePicListener) {
			((OnDeletePicListener) getContext()).onPicDelete(block.localIndex);
		}
	}

	/**
	 * The content as HTML: each non-empty text block a paragraph, each picture an img tag with its
	 * server url.
	 */
	public String getEditorContent() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < allLayout.getChildCount(); i++) {
			View child = allLayout.getChildAt(i);
			if (child instanceof ImageBlock) {
				sb.append("<img src=\"").append(((ImageBlock) child).url).append("\"/>");
			} else if (child instanceof EditText) {
				String text = ((EditText) child).getText().toString();
				// htmlEncode turns characters such as < and & into entities; empty blocks, like
				// the one after each picture, produce no paragraph.
				if (text.length() > 0)
					sb.append("<p>").append(TextUtils.htmlEncode(text)).append("</p>");
			}
		}
		return sb.toString();
	}

	/**
	 * The content as lines, the form the editor is filled from again: a non-empty text block as
	 * its text, a picture as its server url.
	 */
	public String getRichEditData() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < allLayout.getChildCount(); i++) {
			View child = allLayout.getChildAt(i);
			String line = null;
			if (child instanceof ImageBlock) {
				line = ((ImageBlock) child).url;
			} else if (child instanceof EditText) {
				line = ((EditText) child).getText().toString();
			}
			// Empty text blocks and pictures with an empty url add no line, and a newline goes
			// only between lines: text "hi", a picture "u" and an empty block give "hi\nu".
			if (!TextUtils.isEmpty(line)) {
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(line);
			}
		}
		return sb.toString();
	}

	/** Number of characters in all text blocks; pictures count nothing. */
	public int getEditLength() {
		int length = 0;
		for (int i = 0; i < allLayout.getChildCount(); i++) {
			View child = allLayout.getChildAt(i);
			if (child instanceof EditText)
				length += ((EditText) child).getText().length();
		}
		return length;
	}

	private class ImageBlock extends FrameLayout {
		final String url;
		/**
		 * url is what the getters write out; localIndex stays -1 for a picture without a local
		 * file.
		 */
		int localIndex = -1;

		ImageBlock(Context context, String path, String url) {
			super(context);
			this.url = url;
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The local file is preferred for display, but the url is still what the getters
			// output.
			if (!TextUtils.isEmpty(path)) {
				Picasso.with(context).load(new File(path)).into(image);
			} else if (!TextUtils.isEmpty(url)) {
				Picasso.with(context).load(url).into(image);
			}
			TextView delete = new TextView(context);
			delete.setText("×");
			delete.setTextSize(20);
			delete.setPadding(20, 10, 20, 10);
			// The delete mark sits over the picture in its top corner; END follows the layout
			// direction.
			addView(delete, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.Gravity.END | android.view.Gravity.TOP));
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ImageBlock.this is the block itself; deleteImage belongs to the enclosing
					// editor and is reachable because ImageBlock is an inner class.
					deleteImage(ImageBlock.this);
				}
			});
		}
	}

	public interface LayoutClickListener {
		void onLayoutClick();
	}
}
