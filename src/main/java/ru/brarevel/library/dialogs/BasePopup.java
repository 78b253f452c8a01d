/*
 * Wraps a PopupWindow tied to an anchor view. Subclasses supply the content through
 * setContentView, then showAt or showAlignedRight configures the window and drops it below the
 * anchor. A touch interceptor dismisses the window when a touch lands outside it.
 */
package ru.brarevel.library.dialogs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ru.eyescream.kanon.R;

public class BasePopup {

	private View contentView;
	private Drawable background = null;
	private final PopupWindow popupWindow;
	protected final View anchorView;

	
	public BasePopup(final View anchor)
	{ 
		this.anchorView = anchor;
		Context context = this.anchorView.getContext();
		popupWindow = new PopupWindow(context);
		
		// ACTION_OUTSIDE arrives here because showPopup makes the window outside-touchable;
		// returning true consumes that touch after dismissing.
		View.OnTouchListener touchInterceptor = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true ;
				}
				return false;
			}
		};
		
		popupWindow.setTouchInterceptor(touchInterceptor);
	}

	/**
	 * Throws if no content is set; onPrepare runs before the window is configured, so a subclass
	 * can adjust the content first.
	 */
	private void showPopup() {
		if (this.contentView == null)
			throw new IllegalStateException("setContentView was not called with a view to display."); 
		
		onPrepare();
		
		// When no background has been set, an empty BitmapDrawable is used, so the window always
		// gets a background drawable.
		if (background == null)
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			popupWindow.setBackgroundDrawable(background);
		
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(this.contentView);
	}
	
	public void dismiss()
	{
		popupWindow.dismiss();
	}
	
	public void showAt(int x, int y)
	{
		showPopup();	

		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu);
		popupWindow.showAsDropDown(this.anchorView, x, y);
	}
	
	public void setContentView(View root)
	{
		this.contentView = root;
		popupWindow.setContentView(root);
	}
	
	protected void onPrepare()
	{
		
	}
	
	public void showAlignedRight()
	{
		// The popup wraps its content, so its width is the content's measured width.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The x offset lines up the right edges: with an anchor 720 px wide and content measuring
		// 300 px, the popup is shown at x = 420 below the anchor. setContentView must have been
		// called before this method.
		showAt(anchorView.getWidth  () - contentView.getMeasuredWidth(), 0);
	}

}
