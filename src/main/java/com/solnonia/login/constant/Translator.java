/*
 * Static helpers that build the login screens' views and backgrounds in code instead of from
 * layout resources. Sizes go through dptopx, which scales by the system display metrics. The
 * button and field backgrounds are GradientDrawables made by shape().
 */
package com.solnonia.login.constant;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the login screens' views in code.
 */
public class Translator {

	public static ScrollView createScrollView(Context context) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Fill-viewport stretches a child shorter than the screen to the scroll view's full
		// height.
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(Color.WHITE);
		return scrollView;
	}

	/** A title bar across the top, with the given id so that other views can be laid out below it. */
	public static View createToolBarView(Context context, String title, int id) {
		TextView toolBar = new TextView(context);
		toolBar.setId(id);
		// These are RelativeLayout params with a 50 dp height, and callers place other views BELOW
		// this id.
		toolBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dptopx(50)));
		toolBar.setGravity(Gravity.CENTER);
		toolBar.setBackgroundColor(Color.parseColor("#f7e235"));
		toolBar.setTextColor(Color.parseColor("#2c2c2c"));
		toolBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		toolBar.setText(title);
		return toolBar;
	}

	public static int dptopx(int dp) {
		// Uses Resources.getSystem(), so the density is the system's, not the context's. At
		// density 2.0, dptopx(55) is 110 and dptopx(20) is 40, rounded to the nearest pixel.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics()));
	}

	public static int sptopx(int sp) {
		// Same, but with the system's scaled density, which also follows the user's font-size
		// setting.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				Resources.getSystem().getDisplayMetrics()));
	}

	/** A background in color, pressedColor while pressed. */
	public static Drawable getButtonDraw(boolean rounded, int color, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		// States are matched in the order they were added, and the empty state set matches
		// anything. The pressed shape must therefore be added first, or it would never show.
		drawable.addState(new int[] {android.R.attr.state_pressed}, shape(rounded, pressedColor, pressedColor));
		drawable.addState(new int[0], shape(rounded, color, color));
		return drawable;
	}

	/** A white field with a grey border. */
	public static Drawable getEditTextDraw(boolean rounded) {
		return shape(rounded, Color.WHITE, Color.parseColor("#A7A7A7"));
	}

	private static GradientDrawable shape(boolean rounded, int color, int borderColor) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// The border is 1 dp wide. Buttons pass the same colour for fill and border, so their
		// border blends into the fill.
		shape.setStroke(dptopx(1), borderColor);
		if (rounded)
			shape.setCornerRadius(dptopx(5));
		return shape;
	}

	public static Button createButton(Context context, String text, RelativeLayout.LayoutParams params, int id,
			int color, int pressedColor) {
		Button button = new Button(context);
		button.setId(id);
		button.setLayoutParams(params);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		button.setTextColor(Color.parseColor("#363636"));
		button.setBackground(getButtonDraw(true, color, pressedColor));
		return button;
	}

	/** The cursor can be coloured from API 29 on; before that it keeps the theme's colour. */
	public static void setCursorDrawableColor(EditText editText, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			GradientDrawable cursor = new GradientDrawable();
			cursor.setColor(color);
			cursor.setSize(dptopx(2), 0);
			editText.setTextCursorDrawable(cursor);
		}
	}
}
