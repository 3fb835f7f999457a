/*
 * Shows a news or topic article in a WebView and connects the page's JavaScript to native actions
 * for images, video playback, video download and sharing. A subclass supplies the activity,
 * container views, share manager and topic bean, then calls initWebView. The page reaches the
 * inner JSCallback through the "androidInterface" bridge, and those handlers update the shared
 * current video and quality URLs that the download dialogs read later. Sharing runs in two steps:
 * the share panel asks the page for share info, and the page's reply triggers the actual share to
 * the platform stored earlier.
 */
package com.evvenix.module.sns.topic.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppContext;
import com.evvenix.bean.Params;
import com.evvenix.bean.ShareBaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.bean.VideoBean;
import com.evvenix.EsportsConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.callback.VideoListener;
import com.evvenix.module.sns.topic.activity.AiPaiPlayerActivity;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.model.ShareContent;
import com.evvenix.share.ShareManager;
import com.evvenix.share.SharePanel;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.FileNameUtil;
import com.evvenix.support.component.util.ImageFileUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.ListDialogFragment;
import com.evvenix.support.lib.dialogs.OnItemClickListener;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.JSCallFeature;
import com.evvenix.ui.JSCallHelper;
import com.evvenix.ui.JSCallHelper_new;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Also acts as the dialog callback for the mobile-data download confirmation and as a page-feature
 * listener, registered in initWebView and removed in releaseWebView.
 */
public abstract class ContentDetail implements
		DialogCallback, JSCallHelper.PageFeatureListener {

	/**
	 * Host activity; used for dialogs, theme attributes, toasts and launching other screens, so it
	 * must be set before initWebView runs.
	 */
	protected BaseActivity mActivity;

	/**
	 * webview布局的根布局
	 */
	protected LinearLayout mWebviewContainer;

	/**
	 * webview
	 */
	protected WebView mWebView;

	/**
	 * 根布局视图
	 */
	protected ViewGroup mRootView;

	/**
	 * 分享工具类处理类
	 */
	protected ShareManager mShareManager;

	/**
	 * webview下方评论布局 如果评论模块为空显示的布局
	 */
	protected LinearLayout mCommentEmptyLayout;

	/**
	 * Created in initWebView; getShareContent, setShareUtils and shareRetry read its share fields,
	 * so calling those before initWebView would fail.
	 */
	private JSCallback mJSCallback;

	/**
	 * 资讯/专题详情监听接口
	 */
	protected VideoListener mTopicContentListener = null;
	/** 爱拍标识 **/
	protected TextView mVideoSrc = null;
	/**
	 * 资讯/专题详情实体
	 */
	protected TopicContentBean mTopicContentBean = null;

	/**
	 * The current video, shared by the JS handlers, the download dialogs and changeDownloadIcon;
	 * each click on a video replaces it.
	 */
	protected VideoBean mVideoBean;

	/**
	 * Declared for subclasses; no method here reads it.
	 */
	protected TopicDao mTopicDao;

	/**
	 * 获取视频当前对象，未设置时取列表中的第一个视频
	 */
	public VideoBean getVideoBean() {
		// Lazily picks the first video in the topic data; if the list is null or empty it stays
		// null and null is returned.
		if (mVideoBean == null) {
			ArrayList<VideoBean> videos = mTopicContentBean.getData().getVideos();
			if(videos!=null && !videos.isEmpty()){
				mVideoBean = videos.get(0);
			}
		}
		return mVideoBean;
	}

	public void setVideoBean(VideoBean videoBean) {
		// Replaces the whole video list with the given video, but only after a current video has
		// been chosen; mVideoBean itself is left as it was.
		if (mVideoBean != null) {
			mTopicContentBean.getData().getVideos().clear();
			mTopicContentBean.getData().getVideos().add(videoBean);
		}
	}

	/**
	 * 获取根布局视图
	 * 
	 * @return View
	 */
	public View getContentView() {
		// Null until a subclass assigns mRootView.
		return mRootView;
	}

	/**
	 * 初始化webview，再使用前必须调用该方法
	 */
	protected void initWebView() {
		// Theme colours are read with the resource colours as fallbacks: bg fills the WebView
		// background, while t3 and t18 become the body and .dynamicTopic text colours in the
		// injected style.
		TypedArray t = mActivity.obtainStyledAttributes(null,
				R.styleable.EvvenixTheme);
		int bg = t.getColor(R.styleable.EvvenixTheme_b_2, mActivity.getResources().getColor(R.color.b_2));
		int t3 = t.getColor(R.styleable.EvvenixTheme_t_3, mActivity.getResources().getColor(R.color.t_3));
		int t18 = t.getColor(R.styleable.EvvenixTheme_t_18,
				mActivity.getResources().getColor(R.color.t_18));
		// The TypedArray must be recycled once the colours have been read.
		t.recycle();

		// The WebView is built with the context held by AppContext rather than the activity, and
		// is added to mWebviewContainer, which must already be set.
		mWebView = new WebView(AppContext.getInstance().getContext());
		mWebviewContainer.addView(mWebView);
		// 协议中预留的安卓端标识
		String originUa = mWebView.getSettings().getUserAgentString();// 取得原始的user-agent值
		WebSettings webSettings = mWebView.getSettings();
		// The platform default user agent is passed to buildUserAgent so the app's marker is added
		// on top of it instead of replacing it.
		webSettings.setUserAgentString(BroadcastActions.buildUserAgent(mActivity, originUa));
		// 开启JavaScript支持
		webSettings.setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished unblocks them, so the text renders
		// first.
		webSettings.setBlockNetworkImage(true);
		// 设置字体大小
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		// 去除WebView自带的滚动条
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(bg);
		// webview 回调，处理js调用
		mJSCallback = new JSCallback(mActivity, mWebView);
		// The page calls native handlers through this name; JSCallback routes them to the
		// overrides below.
		mWebView.addJavascriptInterface(mJSCallback, "androidInterface");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Shows page alerts in a native dialog that cannot be cancelled, so the page only
				// resumes once the user presses ok and result.confirm() runs; returning true tells
				// the WebView the alert has been handled.
				AlertDialog.Builder b = new AlertDialog.Builder(mActivity)
						.setTitle("javascript dialog").setMessage(message)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}
		});
		// 监听网页链接
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handed to the app router (page type 2, URL in the "url" extra) and
				// true is returned, so the WebView never navigates itself; nothing opens while the
				// activity is finishing.
				if (!mActivity.isFinishing()) {
					// 交由页面导航打开链接
					Bundle extras = new Bundle();
					extras.putString("url", url);
					AppContext.getInstance().getActivityRouter().openUserPage(BaseActivity.getCurrentActivity(), 2, extras);

				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mActivity.isFinishing()) {
					// Image loading is enabled again and the page is told about the current
					// download state, once the DOM is there to receive the checkVideoDown call.
					view.getSettings().setBlockNetworkImage(false);
					changeDownloadIcon();
				}
			}
		});
		// The article HTML comes from the topic bean with a style block appended; the base URL
		// lets relative links in the content resolve.
		String html = mTopicContentBean.getData().getContent()
				+ colorStyle(t3, t18);
		mWebView.loadDataWithBaseURL("http://avatar.evvenix.com/", html,
				"text/html", "utf-8", null);
		// 注册页面功能回调
		JSCallHelper.addPageFetureLitener(this);
	}

	public void releaseWebView() {
		// 清除 sConfigCallback 中的 mWindowManager 引用
		setConfigCallback(null);
		// Order matters: the reflective reference is cleared first, then the WebView is detached
		// from its container and destroyed, and last the page-feature listener is removed so no
		// later callback reaches the destroyed WebView.
		if (mWebviewContainer != null) {
			mWebviewContainer.removeAllViews();
			mWebviewContainer = null;
		}
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		JSCallHelper.removePageFetureLitener(this);
	}

	public void setConfigCallback(WindowManager windowManager) {
		// Walks private fields through reflection down to the static sConfigCallback and sets its
		// mWindowManager; any reflection failure is ignored, so on WebView builds without these
		// fields the call does nothing.
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			// No callback instance yet means there is no reference to replace.
			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}

	}

	private boolean isInDownloadDir(File file) throws IOException {
		// Compares canonical paths so ".." segments or symlinks cannot lead outside DOWNLOAD_DIR.
		// The separator is added so a sibling folder is rejected: with base "/d/dl", the path
		// "/d/dl2/x" does not start with "/d/dl/".
		String base = new File(EsportsConfig.DOWNLOAD_DIR, ".").getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private String colorStyle(int defaultColor, int tag_color) {
		// substring(2) drops the alpha byte of the ARGB hex: 0xFF333333 gives "ff333333", then
		// "333333", then "#333333".
		String color = "#" + Integer.toHexString(defaultColor).substring(2);
		String tagc = "#" + Integer.toHexString(tag_color).substring(2);
		return "<style type='text/css'> body{color: " + color
				+ ";}.dynamicTopic{color:" + tagc + "}</style>";
	}

	/**
	 * Bridge target for page calls. The int results go back to the JS helper: 0 when handled, -2
	 * for bad or unmatched input, -5 with no network, -9 when a video has no URLs.
	 */
	private class JSCallback extends JSCallHelper_new {

		/**
		 * Share info last sent by the page; null means getShareContent falls back to default
		 * texts.
		 */
		ShareBaseBean mShareBaseBean = null;
		/**
		 * Platform chosen on the share panel, stored until the page's share info arrives in
		 * onSharePage.
		 */
		ShareEnum.PlatformType mPlatformType;

		public JSCallback(Context context, WebView webView) {
			super(context, webView);
			// Only NewsContent and TopicContent subclasses register the news features and extra
			// actions; other subclasses keep the defaults of the base helper.
			if (ContentDetail.this instanceof com.evvenix.module.sns.topic.widget.NewsContent
					|| ContentDetail.this instanceof com.evvenix.module.sns.topic.widget.TopicContent) {
				mJsCallFeatureType = JSCallFeature.FeatureType.TYPE_NEWS;
				List<String> featureNames = new ArrayList<>();
				featureNames.add("openTopic");
				featureNames.add("openVideoSource");
				JSCallFeature.registerFeatures(JSCallFeature.FeatureType.TYPE_NEWS,
						featureNames);

				List<String> featureActionNames = new ArrayList<>();
				featureActionNames.add("openUserCenter");
				featureActionNames.add("downloadVideo");
				featureActionNames.add("reply");
				featureActionNames.add("upOperate");
				featureActionNames.add("openCompetitionDetail");
				JSCallFeature.registerExtraFeatures(JSCallFeature.FeatureType.TYPE_NEWS,
						featureActionNames);
			}
		}

		@Override
		protected int onSharePage(ShareBaseBean shareBaseBean) {
			if (shareBaseBean == null) {
				return -2;
			}
			mShareBaseBean = shareBaseBean;
			// Clears the panel listener before sharing to the platform stored in setShareUtils;
			// setShareUtils must run again before the next panel choice goes through the page.
			mShareManager.getSharePanel().setOnPlatformClickListener(null);
			mShareManager.shareTo(mPlatformType);
			return 0;
		}

		@Override
		protected int onImageClick(JSONObject jsonObject) {
			String urlString = jsonObject.getString("url");
			if (TextUtils.isEmpty(urlString)) {
				return -2;
			}
			String localPathString = null;
			int[] imgLoc = null;
			int[] imgSize = null;
			// Local file, on-screen position and size are worked out only for TopicContent; for
			// other subclasses all three stay null.
			if (ContentDetail.this instanceof TopicContent) {
				File file=null;
				try {
				// The cache file name is derived from the image URL; if its canonical path falls
				// outside the download folder, no local path is used.
				String fileName = FileNameUtil.toFileName(urlString);
				file = new File(EsportsConfig.DOWNLOAD_DIR, fileName);
				if (!isInDownloadDir(file)) {
					file = null;
				} else if (!file.exists()) {
					String imgData = jsonObject.getString("imgData");
					if (!TextUtils.isEmpty(imgData)) {
						// A PNG data-URL prefix is stripped before base64 decoding, and the
						// decoded bytes are saved under the derived name, so the next click on the
						// same image finds the file already there.
						if (imgData.startsWith("data:image/png;base64,")) {
							imgData = imgData.substring("data:image/png;base64,".length());
						}
						byte[] imgByte = Base64.decodeBase64(imgData.getBytes("UTF-8"));
						file = ImageFileUtil.saveImage(imgByte, EsportsConfig.DOWNLOAD_DIR, fileName);
					}
				}
				localPathString = file==null?null:file.getAbsolutePath();
			} catch (Exception e) {
			}
			try {
				if (jsonObject.containsKey("x")
						&& jsonObject.containsKey("y")
						&& jsonObject.containsKey("width")
						&& jsonObject.containsKey("height")) {
					double x = jsonObject.getDouble("x");
					double y = jsonObject.getDouble("y");
					// Page coordinates are in dp relative to the WebView; with the WebView at
					// screen x 0 and a density of 2, x = 10 gives imgLoc[0] = 20. Zero or negative
					// coordinates leave the location and size null.
					if (x > 0 && y > 0) {
						int[] locations = new int[2];
						mWebView.getLocationOnScreen(locations);
						imgLoc = new int[2];
						imgLoc[0] = locations[0] + DensityUtils.dip2px(mContext, (float) x);
						imgLoc[1] = locations[1] + DensityUtils.dip2px(mContext, (float) y);
						imgSize = new int[2];
						imgSize[0] = DensityUtils.dip2px(mContext, jsonObject.getFloat("width"));
						imgSize[1] = DensityUtils.dip2px(mContext, jsonObject.getFloat("height"));
					}
				}
			} catch (Exception e) {
			}
			}
			onJsImageClick(urlString, localPathString, imgLoc, imgSize);
			return 0;
		}

		@Override
		protected int onVideoClick(JSONObject jsonObject) {
			Log.i(tag, "onVideoClick:" + jsonObject);
			double screenHeight;
			double rY;
			try {
				// height and y come from the page; missing keys give 0, which is rejected just
				// like negative values.
				screenHeight = jsonObject.getDoubleValue("height");
				rY = jsonObject.getDoubleValue("y");
				if (screenHeight <= 0 || rY <= 0) {
					return -2;
				}
			} catch (Exception e) {
				return -2;
			}
			String vid = jsonObject.getString("dataId");
			// Only a video present in the topic data can be played; the match also becomes the
			// current video for later downloads.
			mVideoBean = findVideoBean(vid, mTopicContentBean.getData().getVideos());
			if (mVideoBean == null) {
				return -2;
			}
			// activity、fragment回调，在相应界面处理视频播放
			if (mTopicContentListener != null) {
				mTopicContentListener.onVideoInit(mVideoBean, mTopicContentBean.getData().getTitle());
			}

			// Scales the page's y into WebView pixels: with a 1000 px WebView, height 2000 and y
			// 500, screenY is ceil(1000*500/2000) = 250.
			final int screenY = (int) Math.ceil(mWebView.getHeight()
					* rY / screenHeight);
			// Posted so the WebView's window position is read after pending layout; the listener
			// receives the window y of the video.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					int[] locations =new int[2];
					mWebView.getLocationInWindow(locations);
					int webviewY = locations[1];
					if (mTopicContentListener != null) {
						mTopicContentListener
								.onPlayClick(webviewY + screenY);
					}
				}
			});

			return 0;
		}
		@Override
		protected int onModifyPageTitle(String pagetitle) {
			// The title is forwarded only when a listener is set; 0 is returned either way.
			if (mTopicContentListener != null) {
				mTopicContentListener.onModifyPageTitle(pagetitle);
			}
			return 0;
		}

		@Override
		protected int onVideoSourceClick(JSONObject jsonObject) {
			// Opens the video's source URL in the player activity; an empty id or an id not found
			// in the topic data returns -2.
			String vid = jsonObject.getString("dataId");
			if (!TextUtils.isEmpty(vid)) {
				mVideoBean = findVideoBean(vid, mTopicContentBean.getData()
						.getVideos());
				if (mVideoBean != null) {
					String mAipaiAppUrl = mVideoBean.getSource_url();
					Intent intent = new Intent(mActivity,
							AiPaiPlayerActivity.class);
					intent.putExtra("VIEWTEMPLET_PARAM_WEBURL", mAipaiAppUrl);
					intent.putExtra("VIEWTEMPLET_PARAM_TITLE", mVideoBean.getTitle());
					ActivityLauncher.startActivity(mActivity, intent);
					return 0;
				} else {
					return -2;
				}
			} else {
				return -2;
			}
		}

		@Override
		protected int onVideoDownloadClick(JSONObject jsonObject) {
			String vid = jsonObject.getString("dataId");
			if (!TextUtils.isEmpty(vid)) {
				// Falls back to the current or first video when the id has no match, so a download
				// can still start.
				mVideoBean = findVideoBean(vid, mTopicContentBean.getData().getVideos());
				if (mVideoBean == null) {
					mVideoBean = getVideoBean();
				}
				if (mVideoBean == null) {
					return -2;
				}
				// The three quality URLs are stored in the outer fields, since showDefiChoosePopup
				// and its item handler read them later, possibly after the confirmation dialog.
				shd_url = mVideoBean.getVideo_urls().getShd();
				hd_url = mVideoBean.getVideo_urls().getHd();
				sd_url = mVideoBean.getVideo_urls().getSd();
				if (!NetworkUtil.isNetworkAvailable(mActivity)) {
					ToastUtil.showToast(mActivity, "网络连接异常，请检查您的网络连接");
					return -5;
				}

				if (TextUtils.isEmpty(shd_url) && TextUtils.isEmpty(hd_url) && TextUtils.isEmpty(sd_url)) {
					ToastUtil.showToast(mActivity, "该视频地址为空");
					return -9;
				}
				// On Wi-Fi the quality list opens straight away; otherwise a confirmation with
				// request code 1003 is shown, and onPositiveButtonClicked opens the list if the
				// user accepts.
				if (NetworkUtil.isWifiConnected(mActivity)) {
					showDefiChoosePopup();
				} else {
					SimpleDialogFragment.DialogBuilder builder = SimpleDialogFragment
							.createBuilder(mActivity, mActivity.getSupportFragmentManager())
							.setTitle(R.string.dialog_tip_title)
							.setMessage("在非wifi环境下载视频，会耗费您一定流量，是否继续？")
							.setPositiveButtonText(R.string.positive_button)
							.setNegativeButtonText(R.string.negative_button)
							.setRequestCode(1003);
					SimpleDialogFragment dialogFragment = builder.build();
					dialogFragment.setDialogCallback(ContentDetail.this);
					builder.show(dialogFragment);
				}
			} else {
				return -2;
			}

			return 0;
		}

		@Override
		protected int onGuessBetClick(JSONObject jsonObject) {
			// Accepted without action.
			return 0;
		}

		@Override
		protected int onGuessRankClick(JSONObject jsonObject) {
			return 0;
		}

	}

	private static final int DIALOG_DOWNLOAD_REQ = 100;
	/**
	 * Empty strings until a download click fills them; showDefiChoosePopup treats null or empty as
	 * a missing quality.
	 */
	private String shd_url = "", hd_url = "", sd_url = "";

	private String tag = "ContentDetail";

	@Override
	public void onPositiveButtonClicked(int requestCode, Params params) {
		switch (requestCode) {
		// Matches the request code of the mobile-data download confirmation.
		case 1003:
			showDefiChoosePopup();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Params params) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode, Params params) {
	}

	/**
	 * 下载完成，改变离线图标
	 */
	public void changeDownloadIcon() {
		// Nothing is sent until a current video exists; the page's checkVideoDown receives JSON
		// such as {"videoId":"42","downloaded":"hide"}.
		if (mVideoBean == null) {
			return;
		}
		JSONObject jo = new JSONObject();
		jo.put("videoId", mVideoBean.getId());
		jo.put("downloaded", "hide");
		mWebView.loadUrl("javascript:checkVideoDown('" + jo.toJSONString()
				+ "')");
	}

	/**
	 * 选择清晰度的弹出框
	 */
	public void showDefiChoosePopup() {
		final ArrayList<String> qualities = new ArrayList<String>();
		final String[] defis = {};
		// Labels are added in fixed order shd, hd, sd and only for non-empty URLs; with no URL at
		// all the dialog is not shown.
		if (!(shd_url == null || shd_url.equals(""))) {
			qualities.add("超清下载");
		}
		if (!(hd_url == null || hd_url.equals(""))) {
			qualities.add("高清下载");
		}
		if (!(sd_url == null || sd_url.equals(""))) {
			qualities.add("标清下载");
		}
		if (qualities.size() == 0) {
			return;
		}
		ListDialogFragment
				.createBuilder(mActivity, mActivity.getSupportFragmentManager())
				.setItems(qualities.toArray(defis)).setTitle(R.string.dialog_video_download_tips)
				.setNegativeButtonText(R.string.negative_button)
				.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(String label, int position, int requestCode) {

				String playUrl = "", fileName = "", downloadQuality = "", fileSize = "";
				// The list position is mapped back by label, not by index, since missing qualities
				// shift positions: with only hd and sd present, position 0 is "高清下载" and selects
				// hd.
				if ("超清下载".equals(qualities.get(position))) {
					playUrl = shd_url;
					fileName = mVideoBean.getId() + "_shd";
					downloadQuality = "shd";
					fileSize = mVideoBean.getVideo_sizes().getShd();
				} else if ("高清下载".equals(qualities.get(position))) {
					playUrl = hd_url;
					fileName = mVideoBean.getId() + "_hd";
					downloadQuality = "hd";
					fileSize = mVideoBean.getVideo_sizes().getHd();
				} else if ("标清下载".equals(qualities.get(position))) {
					playUrl = sd_url;
					fileName = mVideoBean.getId() + "_sd";
					downloadQuality = "sd";
					fileSize = mVideoBean.getVideo_sizes().getSd();
				}
				offlineVideo(playUrl, fileName, fileSize, downloadQuality);
			}

			@Override
			public void onCancel(int requestCode) {
			}
		}).show();

	}

	/**
	 * 离线视频
	 * 
	 * @param url
	 *            播放地址
	 * @param fileName
	 *            文件名
	 * @param fileSize
	 *            大小
	 * @param quality
	 *            清晰度
	 */
	public void offlineVideo(String url, String fileName, String fileSize, String quality) {
		// The download needs the current video for its id and metadata, so it returns silently
		// when none is set.
		if (mVideoBean == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showToast(mActivity, "该文件下载失效，请稍后重试或通过意见反馈联系我们。");
		} else {
			try {
				if (!TextUtils.isEmpty(fileSize)) {
					Integer.parseInt(fileSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After starting the download the page icon is updated, the listener is told to
			// refresh its download bar, and a confirmation toast is shown.
			AppContext.getInstance().getVideoModule().downloadVideo(mActivity, mVideoBean, url, fileName, quality);
			
			changeDownloadIcon();
			if (mTopicContentListener != null) {
				mTopicContentListener.onVideoDownloadBarChanged();
			}
			ToastUtil.showToast(mActivity, "视频已离线，请到离线列表查看");
		}
	}

	/**
	 * 查找视频对应的实体类
	 * 
	 * @param vid
	 *            视频id
	 * @param videos
	 *            视频列表
	 */
	protected VideoBean findVideoBean(String vid, ArrayList<VideoBean> videos) {
		VideoBean videoBean = null;
		// Null inputs or an empty list return null; if several videos share the id, the last one
		// wins because the loop keeps going.
		if (videos != null && vid != null && videos.size() > 0) {
			for (int i = 0; i < videos.size(); i++) {
				if (vid.equals(videos.get(i).getId())) {
					videoBean = videos.get(i);
				}
			}
		}
		return videoBean;
	}

	/**
	 * 视频来源为爱拍时显示来源标识，点击打开爱拍播放页
	 */
	protected void addAipaiTag() {
		// Also sets the current video if none was chosen yet.
		mVideoBean = getVideoBean();
		// Only for videos whose source site is "爱拍": the label text is shown with the site name
		// coloured by the theme colour t_5.
		if (mVideoSrc != null && mVideoBean != null && "爱拍".equals(mVideoBean.getSource_site())) {
			String srcLabel = mActivity.getString(R.string.video_src);
			String aipaiLabel = mActivity.getString(R.string.aipai);
			TypedArray t = mActivity.obtainStyledAttributes(null,
					R.styleable.EvvenixTheme);
			int color = t.getColor(R.styleable.EvvenixTheme_t_5, mActivity.getResources().getColor(R.color.t_5));
			t.recycle();
			SpannableString srcText = new SpannableString(srcLabel + aipaiLabel);
			srcText.setSpan(new ForegroundColorSpan(color), srcLabel.length(), srcText.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mVideoSrc.setText(srcText);
			final String aipaiAppUrl = mVideoBean.getAipai_app_url();
			// The click handler is set only when the app URL is non-empty, so otherwise the label
			// is display only.
			if (!TextUtils.isEmpty(aipaiAppUrl)) {
				mVideoSrc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mActivity,
								AiPaiPlayerActivity.class);
						intent.putExtra("VIEWTEMPLET_PARAM_WEBURL", aipaiAppUrl);
						ActivityLauncher.startActivity(mActivity, intent);
					}
				});
			}
		}
	}

	/**
	 * 网页图片点击，打开图片浏览页
	 * 
	 * @param imgUrl
	 *            图片url
	 * @param localPath
	 *            本地路径
	 * @param location
	 * @param imgSize
	 */
	protected void onJsImageClick(String imgUrl, String localPath, int[] location, int[] imgSize) {
		// The pager shows every image of the article, not only the clicked one; the clicked entry
		// uses the local file when one exists.
		ArrayList<String> mImageUrls = mTopicContentBean.getData().getImage_urls();
		if (imgUrl == null || mImageUrls == null || mImageUrls.isEmpty()) {
			return;
		}
		ArrayList<UrlsBean> urls = new ArrayList<UrlsBean>();
		int current = -1;
		for (int i = 0; i < mImageUrls.size(); i++) {
			UrlsBean bean = new UrlsBean();
			bean.setUrl(mImageUrls.get(i));
			urls.add(bean);
			// If the same URL appears twice, both entries get the local path and current ends on
			// the last match.
			if (imgUrl.equals(mImageUrls.get(i))) {
				if (!TextUtils.isEmpty(localPath)) {
					bean.setUrl(localPath);
					bean.setUrlSmall(localPath);
				}
				current = i;
			}
		}
		// A URL not in the article's image list opens nothing.
		if (current != -1) {// 点击图片在图片范围内
			Bundle extras = new Bundle();
			extras.putParcelableArrayList("key_urls", urls);
			extras.putInt("key_current_pos", current);
			ActivityLauncher.startActivity(mActivity, ImagePagerActivity.class, extras);
		}
	}

	/**
	 * 加载分享数据
	 */
	public void setShareUtils() {
		// Resets the retry flag so each new share may retry once.
		mIsShareRetried = false;
		mShareManager.getSharePanel().setOnPlatformClickListener(
				new SharePanel.OnPlatformClickListener() {

					@Override
					public void onPlatformClick(ShareEnum.PlatformType type) {
						// The platform is stored and the page is asked for its share info; the
						// page answers through onSharePage, which does the actual share.
						mJSCallback.mPlatformType = type;

						JSCallHelper.fetchShareInfo(mWebView, type.name());
					}
				});
	}

	public ShareContent getShareContent(ShareEnum.PlatformType type) {
		String shareTitle;
		String shareContent;
		String shareUrl;
		Bitmap shareBitmap = BitmapFactory.decodeResource(
				mActivity.getResources(), R.drawable.ic_launcher);
		ShareContent entity = new ShareContent();
		// Without page share info, default title, text and a fixed site URL are used with the
		// launcher icon as image.
		if (mJSCallback.mShareBaseBean == null) {
			shareTitle = mActivity.getResources().getString(
					com.evvenix.module.sns.R.string.share_title);
			shareContent = mActivity.getResources().getString(
					com.evvenix.module.sns.R.string.share_text);
			shareUrl = "http://www.evvenix.com";
			entity.setTitle(shareTitle);
			entity.setText(shareContent);
			entity.setUrl(shareUrl);
			entity.setTitleUrl(shareUrl);
			entity.setImageData(shareBitmap);
		} else {
			shareTitle = mJSCallback.mShareBaseBean.getTitle();
			shareContent = mJSCallback.mShareBaseBean.getDesc();
			shareUrl = mJSCallback.mShareBaseBean.getUrl();
			entity.setTitle(shareTitle);
			entity.setText(shareContent);
			entity.setUrl(shareUrl);
			entity.setTitleUrl(shareUrl);
			// An empty image link means the launcher bitmap is used; shareRetry relies on this by
			// clearing the link.
			if (TextUtils.isEmpty(mJSCallback.mShareBaseBean.getImgLink())) {
				entity.setImageData(shareBitmap);
			} else {
				entity.setImageUrl(mJSCallback.mShareBaseBean.getImgLink());
			}

			// For SINA_WEIBO the title, URL and app tag go into the text and the URL fields are
			// blanked.
			if (type == ShareEnum.PlatformType.SINA_WEIBO) {
				String appName = mActivity.getResources().getString(
						com.evvenix.module.sns.R.string.app_name);
				entity.setText(mJSCallback.mShareBaseBean.getTitle() + " "
						+ mJSCallback.mShareBaseBean.getUrl()
						+ "（#分享自" + appName + "#）");
				entity.setTitleUrl("");
				entity.setUrl("");
			}
		}
		entity.setSite(mActivity.getResources().getString(
				com.evvenix.module.sns.R.string.app_name));

		// The site URL is set for every platform except SINA_WEIBO.
		if (type != ShareEnum.PlatformType.SINA_WEIBO) {
			entity.setSiteUrl("http://www.evvenix.com");
		}
		return entity;
	}

	/**
	 * 分享重试状态
	 */
	private boolean mIsShareRetried = false;

	/**
	 * 分享失败重试方法
	 * 
	 * @param platformType
	 */
	private void shareRetry(ShareEnum.PlatformType platformType) {

		// Only WX_FRIEND and WX_MOMENTS are retried, once, with the image link cleared so the
		// retry uses the bundled bitmap; other platforms just show the error.
		if (platformType == ShareEnum.PlatformType.WX_FRIEND
				|| platformType == ShareEnum.PlatformType.WX_MOMENTS) {
			mIsShareRetried = true;
			if (mJSCallback.mShareBaseBean != null) {

				mJSCallback.mShareBaseBean.setImgLink("");
			}
			mShareManager.shareTo(platformType);
		} else {

			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_error));
		}
	}

	/**
	 * 分享结果回调方法
	 * 
	 * @param actionType
	 * @param platformType
	 */
	public void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType) {
		// Every share action is reported to the page before it is handled natively.
		JSCallHelper.pushShareInfo(mWebView, platformType.name(), actionType.name());
		switch (actionType) {
		case START:
			ToastUtil.showToast(mActivity, mActivity.getString(R.string.share_start));
			if (platformType != ShareEnum.PlatformType.COPY_LINK) {
				// The share report runs on START only for logged-in users and not for COPY_LINK.
				if (AppContext.getInstance().getUserManager().isLoggedIn()) {
					doShareReport();
				}
			}
			break;
		case COMPLETE:
			shareComplete(platformType);
			break;
		case ERROR:
			// The first ERROR tries shareRetry; once a retry has been made, further errors only
			// show a toast.
			if (mIsShareRetried) {
				ToastUtil.showToast(mActivity,
						mActivity.getString(R.string.share_error));
			} else {
				shareRetry(platformType);
			}
			break;
		case ERROR_EMPTY_SHARE_DATA:
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_empty_data));
			break;
		case ERROR_EMPYT_PLATFORM:
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_empty_platform));
			break;
		case ERROR_NO_WX_CLIENT:
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_error_no_wx_client));
			break;
		case ERROR_NO_QZONE_CLIENT:
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_error_no_qzone_client));
			break;

		default:
			break;
		}
	}

	/**
	 * 分享完成，分享结束之后的事件
	 * 
	 * @param platformType
	 */
	private void shareComplete(ShareEnum.PlatformType platformType) {
		switch (platformType) {
		// MORE completes without a toast.
		case MORE:

			break;
		case COPY_LINK:
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.copy_success));
			break;
		default:
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_success));
			break;
		}
	}

	/**
	 * 分享汇报
	 */
	 protected void doShareReport(){
	 }

	/**
	 * 页面功能回调，将功能名传给网页的callBackIsShow
	 */
	@Override
	public void handlePageFeture(String feture) {
		// An empty feature name is ignored; otherwise it is passed to the page's callBackIsShow
		// function.
		if (!TextUtils.isEmpty(feture)) {
		mWebView.loadUrl("javascript:callBackIsShow('"+feture+"')");
		}
	}

}
