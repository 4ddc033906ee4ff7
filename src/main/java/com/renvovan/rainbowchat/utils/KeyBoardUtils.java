/*
 * Shows and hides the soft keyboard for an EditText through the system InputMethodManager, and
 * decides from a touch position whether an EditText's keyboard should be dismissed.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

	
	/**
	 * Issues both a forced show for the field and a forced toggle; the toggle's HIDE_IMPLICIT_ONLY
	 * flag lets it hide only a keyboard that was shown implicitly.
	 */
	public static void openKeybord(EditText mEditText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Does nothing when context is null; otherwise hides whatever keyboard is attached to the
	 * field's window.
	 */
	public static void closeKeybord(EditText mEditText, Context context) {
		if(context!=null){
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		
	}


	/**
	 * Returns true only when view is an EditText and the touch lies outside its window rectangle,
	 * with edges counting as outside. Example: a 300x50 field at (100,200) spans 100–400 by
	 * 200–250, so a touch at (150,220) returns false. Event coordinates must be in the same window
	 * space as getLocationInWindow.
	 */
	public static boolean isShouldHideInput(View view, MotionEvent ev) {
		if (view != null && (view instanceof EditText)) {
			int []  location  = {0,0};
			view.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (ev.getX() > left&& ev.getX() < right&& ev.getY() > top && ev.getY() < bottom) {
				return false;
			}else{
				return true;
			}
		}
		return false;
	}



}
