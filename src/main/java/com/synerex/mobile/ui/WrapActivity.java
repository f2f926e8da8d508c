/*
 * Base activity that builds a shared screen frame for its subclasses. onCreate inflates
 * base_layout, sizes a title bar to one thirteenth of the screen height with a body filling the
 * rest, then splits the title into left, center and right sections at 3/10, 4/10 and 3/10 of the
 * screen width. Later setContentView calls with any other layout id are inflated into the body, so
 * the frame must exist first, which onCreate ensures. Each instance registers with AppContext on
 * create and unregisters on destroy, and the back key asks AppContext to finish it. Helper methods
 * add title buttons and size views from a drawable's intrinsic size.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.view.ConfirmDialog;

public abstract class WrapActivity extends Activity {

	/**
	 * Static, so every instance shares it; each onCreate reassigns it to the application context.
	 */
	protected static AppContext cta;
	
	protected LinearLayout title;
	protected LinearLayout body;
	protected LinearLayout rightTitle;
	protected LinearLayout leftTitle;
	protected LinearLayout centerTitle;
	protected TextView tabCount;
	protected TextView tv_finish;
	protected TextView add_tv_finish;
	/**
	 * Static and overwritten by every onCreate, so all activities see the width last measured;
	 * screenHeight is per instance.
	 */
	protected static int screenWidth = 0;
	protected int screenHeight = 0;
	/**
	 * Read from the "MenuIndex" intent extra in onCreate, 2 when the extra is absent.
	 */
	protected int menuIndex;

	/**
	 * Reads the default display's metrics in pixels; getScreenHeight and getScreenDensity query
	 * the same metrics.
	 */
	public int getScreenWidth() {

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.heightPixels;
	}

	public int getScreenDensity() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.densityDpi;
	}

	public static Bitmap cart_icon, cart_icon_splotlight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes the
		// setContentView call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppContext.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();

		// base_layout takes the override's first branch and goes to the real window; any other id
		// would be inflated into body, which is still null here.
		setContentView(R.layout.base_layout);
		body = (LinearLayout) findViewById(R.id.basebody);
		title = (LinearLayout) findViewById(R.id.basetitle);
		tv_finish = (TextView) findViewById(R.id.baseright_title_tv);
		add_tv_finish = (TextView) findViewById(R.id.add_baseright_title_tv);

		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();

		Intent intent = getIntent();
		try {
			menuIndex = intent.getIntExtra("MenuIndex", 2);
		} catch (Exception e) {
		}
		// Both steps look up views from base_layout, so they must follow setContentView; init
		// sizes title and body, initTopMenu splits the title.
		init();
		initTopMenu();
	}
	 /**
	  * Shows a one-button ConfirmDialog on the given activity; the listener is attached after
	  * show, and both confirm and cancel just close it.
	  */
	 public void showDialog(String message, Activity activity){
	        final ConfirmDialog confirmDialog = new ConfirmDialog(activity,"提示",message,"确认","");
	        confirmDialog.show();
	        confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
	            @Override
	            public void doConfirm() {
	                confirmDialog.dismiss();
	            }

	            @Override
	            public void doCancel() {
	                confirmDialog.cancel();
	            }
	        });
	 }
	/**
	 * 初始化title，body 分配布局
	 */
	private void init() {
		// These locals shadow the fields. Title height is screenHeight / 13 with weight 0, e.g.
		// 1920 px gives 147 px; body has weight 1 so it takes the remaining height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (screenHeight / 13), 0));
		body.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only the base layout replaces the window content; every other id is inflated with body
		// as root, so it is appended and repeated calls accumulate children.
		if (layoutResID == R.layout.base_layout) {
			super.setContentView(layoutResID);
		} else {
			getLayoutInflater().inflate(layoutResID, body);
		}
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		// Unlike the id overload, the View overloads clear body first, so the given view replaces
		// earlier content.
		body.removeAllViews();
		body.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		body.removeAllViews();
		body.addView(view);
	}

	public void setContentView(int layoutResId, boolean isShowTitle) {
		// When false the title is set GONE so the body gets its space; nothing here makes it
		// visible again.
		if (isShowTitle) {
		} else {
			title.setVisibility(View.GONE);
		}
		setContentView(layoutResId);
	}

	protected void initTopMenu() {
		rightTitle = (LinearLayout) findViewById(R.id.baseright_title);
		centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
		leftTitle = (LinearLayout) findViewById(R.id.baseleft_title);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// For a 1080 px wide screen the sections get 324, 432 and 324 px.
		int width = displayMetrics.widthPixels;
		leftTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (width * 3 / 10.0), LayoutParams.MATCH_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (width * 4 / 10.0), LayoutParams.MATCH_PARENT));
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (width * 3 / 10.0), LayoutParams.MATCH_PARENT));
	}

	/**
	 * Each call adds another back button to leftTitle. The id overload of setImageByOriginalSize
	 * shrinks the drawable by 1.2. Only the left padding is converted from dp; 4, 10 and 4 are raw
	 * pixels.
	 */
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * Reuses the view from base_layout rather than creating one. The parent check only adds it
	 * when detached, since adding a view that already has a parent throws IllegalStateException.
	 */
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("提交");
		if (tv_finish.getParent() == null) {
			rightTitle.addView(tv_finish);
		}
		return tv_finish;
	}

	public TextView addAddRightButton() {
		add_tv_finish.setVisibility(View.VISIBLE);
		add_tv_finish.setText("报表");
		if (add_tv_finish.getParent() == null) {
			rightTitle.addView(add_tv_finish);
		}
		return add_tv_finish;
	}

	/**
	 * The resource dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
	 * a second scaling.
	 */
	protected void setTextSize(TextView view, int sizeId) {
		Resources resources = this.getResources();
		float size = resources.getDimensionPixelSize(sizeId);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Arguments are in dp and each is converted to pixels before being applied.
	 */
	protected void setPadding(View view, int left, int top, int right,
			int bottom) {
		int leftPx = DimenUtil.dip2px(this, left);
		int topPx = DimenUtil.dip2px(this, top);
		int rightPx = DimenUtil.dip2px(this, right);
		int bottomPx = DimenUtil.dip2px(this, bottom);
		view.setPadding(leftPx, topPx, rightPx, bottomPx);
	}

	/**
	 * 根据原始解析大小适用布局包裹内容
	 */
	protected void setImageByOriginalSize(View view, Drawable drawable,
			ViewGroup parent) {
		// The layout params class is matched to the parent's type because each layout reads its
		// own LayoutParams subclass; unknown parents get plain ViewGroup.LayoutParams. Size is the
		// drawable's intrinsic size, unscaled.
		view.setBackgroundDrawable(drawable);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			view.setLayoutParams(params);
		} else if (parent instanceof LinearLayout) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			view.setLayoutParams(params);
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					width, height);
			view.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
					height);
			view.setLayoutParams(params);
		}
	}

	/**
	 * 根据原始解析大小适用布局高度包裹内容
	 */
	protected void setImageHeightByOriginalSize(View view, int resId,
			ViewGroup parent) {
		Drawable drawable = getResources().getDrawable(resId);
		view.setBackgroundDrawable(drawable);
		drawable.getIntrinsicWidth();
		// Only the height follows the drawable; the width wraps content.
		int height = drawable.getIntrinsicHeight();

		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, height);
			view.setLayoutParams(params);
		} else if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, height);
			view.setLayoutParams(params);
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, height);
			view.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, height);
			view.setLayoutParams(params);
		}
	}

	protected void setImageHeightByOriginalSize2(View view, int resId,
			ViewGroup parent) {
		Drawable drawable = getResources().getDrawable(resId);
		// Sets the drawable as background but leaves both dimensions as wrap content.
		view.setBackgroundDrawable(drawable);

		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		} else if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		}
	}

	protected void setImageByOriginalSize(View view, int resId,
			ViewGroup parent) {
		Drawable drawable = getResources().getDrawable(resId);
		view.setBackgroundDrawable(drawable);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Both sides are divided by 1.2 and truncated, e.g. 60 x 48 becomes 50 x 40.
		double width2 = width / 1.2;
		double height2 = height / 1.2;
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) width2, (int) height2);
			view.setLayoutParams(params);
		} else if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) width2, (int) height2);
			view.setLayoutParams(params);
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					(int) width2, (int) height2);
			view.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					(int) width2, (int) height2);
			view.setLayoutParams(params);
		}
	}

	protected void setReturnImageByOriginalSize(View view, int resId,
			ViewGroup parent) {
		// Same as the Drawable overload but loads the drawable by id; no scaling is applied.
		Drawable drawable = getResources().getDrawable(resId);
		view.setBackgroundDrawable(drawable);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			view.setLayoutParams(params);
		} else if (parent instanceof LinearLayout) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			view.setLayoutParams(params);
		} else if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					width, height);
			view.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
					height);
			view.setLayoutParams(params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// Back is handled through AppContext and returns true so the default back handling does
		// not run; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppContext.getInstance().finishOneActivity(this);
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		AppContext.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * This overload and the other Activity-parameter overloads below ignore their argument and
	 * only forward to the matching super lifecycle method.
	 */
	protected void onResume(Activity context) {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onPause(Activity context) {
		super.onPause();
	}

	protected void onStart(Activity context) {
		super.onStart();
	}

	protected void onStop(Activity context) {
		super.onStop();
	}
}
