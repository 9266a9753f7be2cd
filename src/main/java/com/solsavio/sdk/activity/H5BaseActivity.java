/*
 * Builds the screen shared by the H5 activities: a translucent window kept awake, a layout and
 * views looked up by resource name at runtime, and an IWebView created by WebViewUtil and added to
 * the frame. The web view fills the frame except on notched portrait screens, where it gets a top
 * margin. Subclasses reach the frame, progress bar, background and web view through getters.
 * onDestroy syncs cookies before the base class tears down.
 */
package com.solsavio.sdk.activity;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.interfaces.IWebView;
import com.solsavio.sdk.utils.ScreenUtils;
import com.solsavio.sdk.utils.WebViewUtil;

public class H5BaseActivity	extends WebActivity{
	private ProgressBar progressBar = null;
	private ViewGroup frame;
	private IWebView webview;

	private View background;
	private static boolean TBSX5_INIT = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 设置窗口半透明格式
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The layout id comes from getIdentifier by name; if no such layout exists the id is 0 and
		// inflation fails.
		FrameLayout frame = (FrameLayout) LayoutInflater.from(this).inflate(
				getResources().getIdentifier("gr_home", "layout", getPackageName()), null);
		setContentView(frame);

		// The local variable shadows the field, so it is stored here for getFrame.
		this.frame = frame;
		progressBar = findViewById(getResources().getIdentifier("gr_h5_reg_req_code_gif_view", "id",
						getPackageName()));
		background = findViewById(getResources().getIdentifier("background", "id",
						getPackageName()));
		background.setBackgroundResource(GrR.drawable.gr_demo_u16_original);

		// The web view must exist before setLoadingStyle, which attaches a bar to it, and before
		// addTo places it with the computed margins.
		webview = WebViewUtil.createWebView(this);

		setLoadingStyle();
		FrameLayout.LayoutParams layoutParams = calculatedWebViewSize();
		webview.addTo(frame, layoutParams);

		webview.noScroll();

	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Cookies are synced while the web view is still alive, before base teardown.
		getWebview().syncCookie();

		super.onDestroy();
	}

	@Override
	public ViewGroup getFrame()
	{
		return frame;
	}

	public ProgressBar getProgressBar()
	{
		return progressBar;
	}

	public View getBackground()
	{
		return background;
	}

	protected final IWebView getWebview()
	{
		return webview;
	}

	protected void setLoadingStyle()
	{
		// The bar is optional: it is added only when a drawable named webview_loadingbar exists,
		// with full width and a height of 3 pixels.
		Drawable style = getDrawable("webview_loadingbar");
		if (style != null)
		{
			ProgressBar progress = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			progress.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 3));
			progress.setProgressDrawable(style);
			webview.addProgressBar(progress);
		}
	}



	public final int getRes(String name, String type)
	{
		return getResources().getIdentifier(name, type, getPackageName());
	}

	public final Drawable getDrawable(String key)
	{
		int id = getRes(key, "drawable");
		// getIdentifier returns 0 for a missing resource, which maps to null so callers can test
		// for it.
		return id == 0 ? null : ContextCompat.getDrawable(this, id);
	}
	/**
	 * The layout starts full size. Only on screens ScreenUtils reports as notched, and in portrait
	 * (width not greater than height), a system property is split on ":", its second part split on
	 * ",", and that part's second number becomes topMargin. For example "0,0:1080,80" gives
	 * "1080,80" and a margin of 80. Too few parts, or any parse error, leaves the margin at 0.
	 */
	private FrameLayout.LayoutParams calculatedWebViewSize(){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		if (ScreenUtils.hasNotchInScreenAtOppo(this)) {
			if (ScreenUtils.getScreenWidth(H5BaseActivity.this) <= ScreenUtils
					.getScreenHeight(H5BaseActivity.this)) {
				try {
					String[] NotchInScreenPosition = ScreenUtils.SystemProperties.get("ro.oppo.screen.heteromorphism")
							.split(":");
					if (NotchInScreenPosition != null && NotchInScreenPosition.length > 1) {
						String NotchInScreenPositionRightBottom[] = NotchInScreenPosition[1]
								.split(",");
						if (NotchInScreenPositionRightBottom != null
								&& NotchInScreenPositionRightBottom.length > 1) {
							layoutParams.topMargin=Integer.valueOf(NotchInScreenPositionRightBottom[1]) ;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return layoutParams;
	}
}
