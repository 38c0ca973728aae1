/*
 * Lays out and shows a spinner's dropdown list. updateDropdownLayout sets the popup width and
 * horizontal offset from the spinner's width, its padding, the popup background's padding and the
 * spinner's width setting. show runs that layout, configures the list for single choice and
 * selects the spinner's current item. Only when the popup was not already showing, it adds a
 * global-layout listener and hands that listener to a dismiss listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;

import prism4.ai.by.lawestro.R;

public final class SpinnerDropdownPopup extends PopupOwner implements SpinnerPopup {
	public DropDownAdapter adapter;
	public final AppCompatSpinner anchorSpinner;
	public CharSequence prompt;
	public final Rect tempRect = new Rect();
	public int horizontalOffset;

	public SpinnerDropdownPopup(AppCompatSpinner spinner, Context context, AttributeSet attributeSet) {
		super(context, attributeSet, R.attr.spinnerStyle);
		anchorSpinner = spinner;
		this.q = spinner;
		this.z = true;
		this.A.setFocusable(true);
		this.r = new DropdownItemClickListener(this);
	}

	@Override
	public final CharSequence getPrompt() {
		return prompt;
	}

	@Override
	public final void setAdapter(ListAdapter listAdapter) {
		super.setAdapter(listAdapter);
		this.adapter = (DropDownAdapter) listAdapter;
	}

	@Override
	public final void setPrompt(CharSequence prompt) {
		this.prompt = prompt;
	}

	@Override
	public final void setHorizontalOffset(int horizontalOffset) {
		this.horizontalOffset = horizontalOffset;
	}

	public final void updateDropdownLayout() {
		Drawable background = this.A.getBackground();
		AppCompatSpinner spinner = anchorSpinner;
		int right = 0;
		if (background != null) {
			// The background padding is written into the spinner's j rect. The shift is j.right in
			// right-to-left layout (direction 1) and minus j.left otherwise. Without a background,
			// both sides are zeroed, so the width cap below uses no padding.
			background.getPadding(spinner.j);
			boolean layoutFlag = ViewUtils.a;
			right = spinner.getLayoutDirection() == 1 ? spinner.j.right : -spinner.j.left;
		} else {
			spinner.j.right = 0;
			spinner.j.left = 0;
		}
			int spinnerPaddingLeft = spinner.getPaddingLeft();
			int spinnerPaddingRight = spinner.getPaddingRight();
			int spinnerWidth = spinner.getWidth();
			// With -2, the measured content width is capped at screen width minus background
			// padding but kept at least the spinner's inner width. For example, a screen of 1080
			// with 8 and 8 padding caps a 1200 measurement at 1064. With -1 the width is the inner
			// width, and any other value is used as the width itself.
			if (spinner.i == -2) {
				int calculatedWidth = spinner.a(this.adapter, this.A.getBackground());
				int maxWidth = spinner
						.getContext()
						.getResources()
						.getDisplayMetrics().widthPixels - spinner.j.left - spinner.j.right;
				if (calculatedWidth > maxWidth) {
					calculatedWidth = maxWidth;
				}
				r(Math.max(calculatedWidth, spinnerWidth - spinnerPaddingLeft - spinnerPaddingRight));
			} else if (spinner.i == -1) {
				r(spinnerWidth - spinnerPaddingLeft - spinnerPaddingRight);
			} else {
				r(spinner.i);
			}

			boolean layoutFlag = ViewUtils.a;
			// In left-to-right layout, paddingLeft 16, offset 0 and background left 4 give h = 16
			// + 0 - 4 = 12. Right-to-left layout measures from the right edge, subtracting the
			// popup width g.
			h = spinner.getLayoutDirection() == 1
					? spinnerWidth - spinnerPaddingRight - g - this.horizontalOffset + right
					: spinnerPaddingLeft + this.horizontalOffset + right;
		}

	@Override
	public final void show(int textDirection, int textAlignment) {
		// The state is read before layout and d() run, so the listener below is added only when
		// the popup was not already showing.
		boolean isShowing = this.A.isShowing();
		updateDropdownLayout();
		// Mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, and choice mode 1 below is single choice.
		this.A.setInputMethodMode(2);
		d();
		DropDownList dropDownList = this.e;
		dropDownList.setChoiceMode(1);
		dropDownList.setTextDirection(textDirection);
		dropDownList.setTextAlignment(textAlignment);
		AppCompatSpinner spinner = anchorSpinner;
		int itemPosition = spinner.getSelectedItemPosition();
		DropDownList dropDownList2 = this.e;
		// The selection is restored only when the popup is showing and its list exists. An item is
		// marked checked only when the choice mode is not none.
		if (this.A.isShowing() && dropDownList2 != null) {
			dropDownList2.setListSelectionHidden(false);
			dropDownList2.setSelection(itemPosition);
			if (dropDownList2.getChoiceMode() != 0) {
				dropDownList2.setItemChecked(itemPosition, true);
			}
		}
		if (!isShowing) {
			ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
			if (viewTreeObserver != null) {
				SpinnerGlobalLayoutListener layoutListener = new SpinnerGlobalLayoutListener(this, (byte) 1);
				viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
				this.A.setOnDismissListener(new DropdownDismissListener(this, layoutListener));
			}
		}
	}
}
