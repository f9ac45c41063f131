/*
 * A TextView that, when built with the (Context, AttributeSet) constructor, its only one, replaces
 * its typeface with the one FontUtilsKtKt.getRobotoCondensedBold returns for the view's context.
 */
package com.torlatra.atorrent.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torlatra.core.common.util.FontUtilsKtKt;

public class RobotoCondensedBoldTextView extends TextView {

	Context context;

	public RobotoCondensedBoldTextView(Context context, AttributeSet attrs){
		super(context, attrs); // Call the super-class constructor FIRST!

		this.context = context;
		applyTypeface();
	}

	private void applyTypeface(){
		Typeface typeface = FontUtilsKtKt.getRobotoCondensedBold(context);
		setTypeface(typeface);
	}
}
