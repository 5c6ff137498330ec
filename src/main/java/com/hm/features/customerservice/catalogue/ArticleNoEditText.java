/*
 * An EditText that forces its text into the mask "d d - d d d d", with digits in the slots and
 * spaces and a dash in between. The constructor sizes the view to fit a sample of that mask. It
 * also makes a tap show the keyboard, and it installs a watcher that rewrites the text after every
 * edit. getArticleNumber returns the text without separators, but only once all 13 mask characters
 * are present.
 */
package com.hm.features.customerservice.catalogue;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.hm.widget.TrueTypeEditText;

public class ArticleNoEditText extends TrueTypeEditText {

	private static final char N = '$';
	/**
	 * Mask template: N marks a digit slot, and any other entry is a literal separator that the
	 * watcher inserts at that index.
	 */
	private char[]  mChars = {N, ' ', N, ' ', '-', ' ', N, ' ', N, ' ', N, ' ', N};

	public ArticleNoEditText(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		String measureString = "0 0 - 0 0 0 0";
		float f1 = getPaint().measureText(measureString);
		// The cast truncates the measured float, so adding 1 keeps the width from clipping the
		// sample.
		int w = ((int) f1) + 1;
		setWidth(getPaddingLeft() + w + getPaddingRight());
		setImeOptions(EditorInfo.IME_ACTION_DONE);

		setOnTouchListener(new OnTouchListener() {
			private InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				requestFocus();
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				setCursorVisible(true);
				// Returning true consumes the touch, so the default touch handling of the text
				// view does not run.
				return true;
			}
		});
		
		addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable e) {
				StringBuffer text = new StringBuffer(e.toString());
			    boolean changed = false;
			    if(text.length() > mChars.length) {
			    	text = text.delete(mChars.length, text.length());
			    	changed = true;
			    }
			    
			    // Inserting separators can push the text past 13 characters mid-loop, so mChars[i]
			    // overflows; the catch trims the excess. Example: "12345" becomes "1 2 - 3 4 5".
			    try {
				    for(int i=0; i<text.length(); i++) {
				    	if(mChars[i] == N) {
				    		if(!Character.isDigit(text.charAt(i))){
				    			text = text.delete(i, i+1);
					    		changed = true;
				    		}
				    	} else {
					    	if(text.charAt(i) != mChars[i]) {
					    		text = text.insert(i, mChars[i]);
					    		changed = true;
					    	}
				    	}
				    }
			    } catch(ArrayIndexOutOfBoundsException ex) {
			    	if(text.length() > mChars.length) {
			    		text = text.delete(mChars.length, text.length());
			    		changed = true;
			    	}
			    }
			    
			    // "1 2" has both leading digits, so mask entries 3 and 4 are appended, giving "1 2
			    // -" with the cursor after the dash.
			    if(text.length() == 3) {
			    	for(int i=text.length(); i<5; i++) {
			    		text.append(mChars[i]);
			    	}
			    	changed = true;
			    }
			    // "1 2 " appears when the dash of "1 2 -" is deleted. Cutting it to "1 " lets the
			    // step below trim it to "1", so a backspace past the dash also removes the second
			    // digit.
			    if(text.length() == 4) {
			    	text.delete(2, text.length());
			    	changed = true;
			    }
			    // Digit slots sit at even indices, so an even length means the text ends on a
			    // separator, which is dropped.
			    if(text.length()%2 == 0 && text.length()>0){
			    	text.delete(text.length()-1, text.length());
		    		changed = true;
			    }
			    
			    // setText runs this watcher again, and the pass that changes nothing ends the
			    // cycle.
			    if(changed) {
			    	setText(text.toString());
			    	setSelection(text.length());
			    }
			}
		});
	}

	/**
	 * Requests focus and shows the soft keyboard for this EditText.
	 */
	protected void showSoftInput() {
		post(new Runnable() {
			public void run() {
				requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(ArticleNoEditText.this, InputMethodManager.SHOW_FORCED);
				setCursorVisible(true);
			}
		});
	}

	@Override
	public void onEditorAction(int actionCode) {
		super.onEditorAction(actionCode);
		// Both Done and Back hide the cursor that a tap made visible.
		if (actionCode == EditorInfo.IME_ACTION_DONE) {
			setCursorVisible(false);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setCursorVisible(false);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public String getArticleNumber() {
		String text = getText().toString();
		// Example: "1 2 - 3 4 5 6" gives "123456", while any shorter text gives null.
		if(text.length() < mChars.length) {
			return null;
		} else {
			String articleNo = text.replaceAll(" ", "");
			articleNo = articleNo.replaceAll("-", "");
			return articleNo;
		}
	}
	
}
