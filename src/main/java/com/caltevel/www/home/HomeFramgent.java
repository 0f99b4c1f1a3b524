/*
 * Runs the home tab: an auto-scrolling ad carousel with dot indicators, a press-to-talk voice
 * button, and a login prompt for signed-out users. Ads come from SystemManager's cached client
 * list whenever the tab is shown, or from an advlist request made after a location fix or with the
 * stored province and city; each successful request stamps "AdverCtime", which onHiddenChanged
 * uses to refresh after two hours. The carousel depends on advList, pagerAdapter, indicatorImages
 * and the shared handler, on which autoScrollTask reposts itself until a lifecycle method removes
 * it. Voice input uses the iFlytek recognizer writing to the wav path from getVoiceFilePath, and
 * stopRecording drops presses shorter than a second. One static instance is kept, and it is
 * cleared when the view is destroyed or hidden by the hide button.
 */
package com.caltevel.www.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.entity.Adv;
import com.caltevel.www.entity.City;
import com.drabeno.basic.DrabenoBaseError;
import com.drabeno.config.Conf;
import com.drabeno.contract.AdvListResult;
import com.drabeno.contract.UserObjectResult;
import com.drabeno.entity.PageList;
import com.drabeno.entity.PersonalInfo;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.IOUtil;
import com.caltevel.www.BaseFragment;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.NewsHint;
import com.caltevel.www.R;
import com.caltevel.www.gov.ap.ImageAdvPagerFragment;
import com.caltevel.www.shopping.CityChooseActivity;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.utils.JsonParser;
import com.caltevel.www.widget.OnYMDialogListener2;
import com.caltevel.www.widget.YMDialog2;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.roger.quickviewpage.viewpage.HackyViewPager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFramgent extends BaseFragment {
	/**
	 * Shared instance returned by getInstance; onDestroyView and the hide button set it back to
	 * null, so the next getInstance builds a new fragment.
	 */
	public static HomeFramgent instance = null;
	private View rootView;
	HackyViewPager adPager;
	private com.caltevel.www.home.ImagePagerAdapter pagerAdapter;
	LinearLayout indicatorLayout;
	private ImageView[] indicatorImages;
	ImageView loadingImage;
	private ImageView refreshImage;
	TextView openStatusText;
	Button dialogButton;
	private Button hiddenButton;
	Button newsButton;
	/**
	 * Ads currently paged; replaced by the cached client list on show and by a non-empty request
	 * result, and it sizes both the adapter and the dots.
	 */
	PageList advList = new PageList();
	/**
	 * Only 1 is assigned here; cancelRecognize treats 2 as a recording in progress.
	 */
	protected int state = 1;
	protected long recordStartTime, recordEndTime, lastRefreshTime,
			lastLocateTime;
	protected boolean autoScrollEnabled = true;
	protected boolean pendingScroll = false;

	SpeechRecognizer recognizer = null;
	long lastDuration = 0;
	/**
	 * Set false for 800 ms after a too-short recording, then true again; the result callback also
	 * sets it back to true.
	 */
	public boolean voiceEnabled = true;
	boolean recording = false;
	long startTimeMark = 0;
	long endTimeMark = 0;
	long pressTimeMark = 0;
	long releaseTimeMark = 0;
	/**
	 * Screen width in pixels, taken in onCreateView and sent with every advlist request.
	 */
	int screenWidth = 0;
	View cancelView;
	ImageView volumeImage;
	TextView volumeText;
	TextView tipText;
	YMDialog2 cityDialog = null;
	/**
	 * Cleared by reloadUser.
	 */
	boolean needReload = false;
	/**
	 * onActivityResult ignores any result whose request code differs from this one, so results
	 * meant for other requests are skipped.
	 */
	private final int requestCode = 33;
	// 按识别结果的序号保存分段结果
	HashMap<String, String> resultMap = new LinkedHashMap<String, String>();
	// The city chosen on the city picker (chooseCity), null until one is chosen.
	static City currentCity;
	// Recording countdown: ShowCancelTask notes the start, CountdownTask ticks every second.
	long countdownStartTime, countdownNowTime;
	boolean countdownFinished = false;
	/**
	 * Removed from the handler at the start of cancelRecognize, so each press or release stops a
	 * running countdown.
	 */
	Runnable countdownTask = new CountdownTask(this);

	public HomeFramgent() {
		// The broadcasts go to AdRefreshReceiver, the fullest receiver; the empty one below stays unused.
		receiver = new AdRefreshReceiver(this);

	}

	/**
	 * Creates the fragment lazily on first call; later calls get the same object until instance is
	 * cleared.
	 */
	public static HomeFramgent getInstance() {
		if (null != instance)
			return instance;
		else
			instance = new HomeFramgent();

		return instance;

	}

	/**
	 * Last value passed to onHiddenChanged; onStart reads it to choose between loading ads and
	 * pausing the carousel.
	 */
	private boolean hidden = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// screenWidth must be known before initViews, because initViews may send ad requests that
		// carry it.
		rootView = inflater.inflate(R.layout.hyh_main, null);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initViews();
		// 消息提示相关
		new NewsHint().showHint(getActivity(), newsButton, true);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Builds a login prompt whose bottom button calls showLogin; any earlier prompt is
		// dismissed first so only one is kept.
		if (null == currentUser) {// 未登录，弹出提示登录层
			if (cityDialog != null) {
				cityDialog.dismiss();
			}
			cityDialog = new YMDialog2(getActivity())
					.setTitle(getResources().getString(R.string.login_hint))
					.setMessage(getResources().getString(R.string.view_call_log_hint))
					.setCancelText(getResources().getString(R.string.cancel))
					.setListener(new OnYMDialogListener2() {
						@Override
						public void setOnBottom3Listener() {
							showLogin();
						}
					});
		} else {
			refreshImage.requestFocus();

			if (hidden == false) {// 当前显示
				if (advList != null) {
					advList.clear();
				}
				// The old list is emptied and then replaced by the cached client list of enabled
				// ads (status 0).
				advList = SystemManager.getInstance().getClientAdvList(
						ADV_STATUS_ENABLE);
				if (advList != null && advList.size() > 0) {
					((AnimationDrawable) loadingImage.getBackground()).stop();
					loadingImage.setVisibility(View.GONE);
					adPager.setVisibility(View.VISIBLE);
					indicatorLayout.setVisibility(View.VISIBLE);
					setupIndicators();
					// setupIndicators has already posted autoScrollTask; removing it before
					// posting again keeps a single pending scroll.
					if (handler != null && autoScrollTask != null) {
						handler.removeCallbacks(autoScrollTask);
					}
					try {
						if (advList != null && advList.size() > 0) {
							adPager.setCurrentItem(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (handler != null && autoScrollTask != null
							&& advList.size() > 1) {
						handler.postDelayed(autoScrollTask,
								Conf.AD_SCROLL_INTERVAL);
					}
				} else {
					// With no cached ads, the loading animation is stopped before it is started:
					// AnimationDrawable.start does nothing while the animation runs, so stopping
					// first makes it restart from the first frame.
					loadingImage.setVisibility(View.VISIBLE);
					AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
							.getBackground();
					loadingAnimation.stop();
					loadingAnimation.start();
					adPager.setVisibility(View.GONE);
					indicatorLayout.setVisibility(View.GONE);
					if (handler != null && autoScrollTask != null) {
						handler.removeCallbacks(autoScrollTask);
					}
					try {
						if (advList != null && advList.size() > 0) {
							adPager.setCurrentItem(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The on/off label follows the per-user preference "gov_hyh_open"+uid, which
				// defaults to off when missing.
				if (DrabenoApplication.systemSp != null
						&& DrabenoApplication.systemSp.getBoolean(
								"gov_hyh_open" + currentUser.id, false)) {
					openStatusText
							.setText(getResources().getString(R.string.open));
				} else {
					openStatusText.setText(getResources().getString(
							R.string.close));
				}

				// A linear interpolator gives the talk-button hint animation a constant speed;
				// clearing first keeps a second start from stacking on a running one.
				Animation operatingAnim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.tip);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				refreshImage.clearAnimation();
				refreshImage.startAnimation(operatingAnim);

			} else {// 当前隐藏
				// While hidden, autoscroll is stopped, the pager is reset to page 0, and the
				// loading image is shown with its frames stopped.
				if (handler != null && autoScrollTask != null) {
					handler.removeCallbacks(autoScrollTask);
				}
				try {
					if (advList != null && advList.size() > 0) {
						adPager.setCurrentItem(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadingImage.setVisibility(View.VISIBLE);
				AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
						.getBackground();
				loadingAnimation.stop();

				Animation operatingAnim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.tip);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				refreshImage.clearAnimation();
			}
		}
	}

	@Override
	public void onDetach() {
		// Closes any loading dialog still open so it does not outlive the fragment's activity.
		try {
			DrabenoAlertDialog.closeDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		if (getActivity() != null) {
			// Pairs with the registerReceiver call in initViews; the receiver registered there is
			// the one the constructor assigned.
			getActivity().unregisterReceiver(receiver);
		}
		HomeFramgent.instance = null;
		// Stop, cancel and destroy each run in their own try block, so a failure in one still lets
		// the others run.
		recognizer = SpeechRecognizer.getRecognizer();
		try {
			if (recognizer != null) {
				recognizer.stopListening();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (recognizer != null) {
				recognizer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (recognizer != null) {
				recognizer.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Removes the pending scroll so autoScrollTask does not touch adPager after the view is
		// gone.
		if (handler != null && autoScrollTask != null) {
			handler.removeCallbacks(autoScrollTask);
		}
		try {
			if (advList != null && advList.size() > 0) {
				adPager.setCurrentItem(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	/**
	 * Status value asked of getClientAdvList for enabled ads.
	 */
	private final static int ADV_STATUS_ENABLE = 0;

	final void reloadUser() {
		// Shows the loading dialog and clears needReload; both callbacks only close the dialog, so
		// either outcome ends the spinner.
		DrabenoAlertDialog.loadDialog(getActivity());
		needReload = false;
		UserManager.getInstance().getUserInfo(new UserObjectResult() {

			@Override
			public void success(final PersonalInfo personalInfo) {
				try {
					DrabenoAlertDialog.closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(DrabenoBaseError error) {
				try {
					DrabenoAlertDialog.closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	public void logout() {
		// Each teardown step swallows its own failure, so chat, service, push and IM logout all
		// get their turn even if an earlier one throws.
		if (currentUser != null) {
			UserManager.getInstance().logout(currentUser.id);
		}
		try {
			ChatManager.getInstance().disconnect();
		} catch (Exception e2) {
		}
		try {
			DrabenoService.getInstance().logout();
		} catch (Exception e2) {
		}
		if (DrabenoApplication.instance != null) {
			DrabenoApplication.instance.isSettingPushInfo = false;
		}
		try {
			DrabenoApplication.logoutIM();
		} catch (Exception e) {
		}
		// 清空登录状态
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		DrabenoApplication.selectPic = new HashMap<String, String>();
		// 跳转到登录界面
		Intent i = new Intent(getActivity(), GuidenceActivity.class);
		// CLEAR_TOP removes activities above the guide if it is already in the stack, and the
		// service then exits with this activity as context.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		DrabenoService.getInstance().exit((Context) getActivity());
	}

	/** The login prompt was confirmed: the session is closed and the sign-in guide opened. */
	void onDialogConfirm() {
		logout();
	}

	/**
	 * The tip under the talk button names whom the shout goes to: the government when the user
	 * turned on government shouting ("gov_hyh_open" + uid), otherwise the shops.
	 */
	void refreshTip(TextView tip) {
		if (tip == null || getActivity() == null) {
			return;
		}
		boolean gov = currentUser != null && DrabenoApplication.systemSp != null
				&& DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + currentUser.id, false);
		tip.setText(getResources().getString(gov ? R.string.shout_gov_home : R.string.shout_normal_home));
	}

	/**
	 * The talk button: false when a press begins (the old session is cancelled and the press time
	 * noted), true when it ends; a running recording then stops as stopRecording does (too short
	 * ones dropped, else the waiting dialog until the result), otherwise only the UI is reset.
	 */
	void cancelRecognize(boolean release) {
		// Runs on both press and release, so any countdown in progress stops before either branch.
		handler.removeCallbacks(countdownTask);
		if (!release) {
			recordStartTime = System.currentTimeMillis();
			countdownFinished = false;
			if (recognizer != null) {
				recognizer.cancel();
			}
		} else if (state == 2) {
			stopRecording(true);
		} else {
			hideTask.run();
		}
	}

	/** The recording reached Conf.countdownSeconds: it ends as if the button were released. */
	void onCountdownFinished(boolean showCancelButton) {
		stopRecording(showCancelButton);
	}

	/** Opens the city picker; the chosen city comes back in onActivityResult. */
	void chooseCity() {
		Intent intent = new Intent(getActivity(), CityChooseActivity.class);
		// The stored city, or an empty string when preferences are unavailable, is passed so the
		// picker can open on it.
		intent.putExtra(CityChooseActivity.KEY_CITY, DrabenoApplication.systemSp == null ? ""
				: DrabenoApplication.systemSp.getString("city", ""));
		startActivityForResult(intent, requestCode);
	}

	/** A chosen city becomes the current city and the stored one the ads are asked for. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything other than this fragment's request code, a RESULT_CITY result and a non-empty
		// city name leaves the state unchanged.
		if (requestCode != this.requestCode || resultCode != CityChooseActivity.RESULT_CITY || data == null
				|| TextUtils.isEmpty(data.getStringExtra(CityChooseActivity.KEY_CITY))) {
			return;
		}
		currentCity = new City();
		currentCity.name = data.getStringExtra(CityChooseActivity.KEY_CITY);
		// Saving under "city" makes the choice the one that later advlist requests in initViews
		// and onHiddenChanged read.
		DrabenoApplication.systemSp.edit().putString("city", currentCity.name).commit();
		new HomeFramgent$13$2(new HomeFramgent$13(this)).run();
	}

	/**
	 * Defaults used when nothing is stored: an empty province counts as no cache, while a missing
	 * city falls back to this city name.
	 */
	private static final String UNKNOWN_PROVINCE = "";
	private static final String UNKNOWN_CITY = "北京市";

	/**
	 * 重新定位，并在与缓存中的市级单位不同的时候，加载广告。
	 */
	private void locateAndLoadAds(boolean loadAdAfterLocate) {

		// The loading dialog is shown only when ads will be requested after the fix; the listener
		// closes it on every path that requests or skips.
		if (loadAdAfterLocate) {
			DrabenoAlertDialog.loadDialog(getActivity());
		}
		DrabenoApplication.getInstance().getBDLocation(
				new MyLocationListenner(loadAdAfterLocate));
	}

	private class MyLocationListenner implements BDLocationListener {
		private boolean loadAdAfterLocate;

		public MyLocationListenner(boolean loadAdAfterLocate) {
			this.loadAdAfterLocate = loadAdAfterLocate;
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Location updates stop even when the fragment is detached, so the client does not
			// keep running for a screen that is gone.
			if (getActivity() == null) {
				try {
					DrabenoApplication.getInstance().getLocationClient()
							.stop();
				} catch (Exception e) {
				}
				return;
			}
			try {
				DrabenoApplication.getInstance().getLocationClient().stop();
			} catch (Exception e) {
			}
			// The coordinates are saved whether or not ads are loaded.
			SystemManager.getInstance().setLon(location.getLongitude()) ;
			SystemManager.getInstance().setLat(location.getLatitude()) ;
			String currentCity = location.getCity();

			String oldProvince = DrabenoApplication.systemSp.getString(
					"province", UNKNOWN_PROVINCE);
			String oldCity = DrabenoApplication.systemSp.getString("city",
					UNKNOWN_CITY);
			// A cache exists only when both a province and a city are stored; for example, with no
			// stored province the default "" makes hasCache false.
			boolean hasCache = oldProvince.length() > 0
					&& oldCity.length() > 0;

			// 如果对比发现地址跟之前的不一样，请求拿最新的广告数据
			boolean isLocationSameAsCacheAndUpdated = currentCity != null
					&& currentCity.equals(oldCity) && hasCache;
			// Ads are requested only when the caller asked for them and the fix differs from the
			// cache; with a stored city equal to location.getCity() and a stored province, only
			// the dialog is closed.
			if (loadAdAfterLocate && !isLocationSameAsCacheAndUpdated) {
				SystemManager
						.getInstance()
						.advlist(
								1,
								1000,
								location.getProvince(),
								location.getCity(),
								location.getDistrict(),
								location.getStreet(),
								0,
								screenWidth,
								CUtil.dip2px(getActivity(), 140.0F),
								new AdvListResult() {

									@Override
									public void error(DrabenoBaseError error) {
										try {
											DrabenoAlertDialog.closeDialog();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void success(PageList list) {
										// The success time is stored even when the list comes back
										// empty, which postpones the next two-hour refresh.
										DrabenoApplication.systemSp.edit().putLong("AdverCtime", System.currentTimeMillis()).commit();
										try {
											DrabenoAlertDialog.closeDialog();
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (getActivity() == null) {
											return;
										}

										// An empty or null result keeps the ads already shown
										// instead of clearing them.
										if (list != null && list.size() > 0) {
											advList = list;
										}

										if (advList != null
												&& advList.size() > 0) {
											adPager.setVisibility(View.VISIBLE);
											indicatorLayout
													.setVisibility(View.VISIBLE);
											loadingImage
													.setVisibility(View.GONE);

											// setupIndicators rebuilds the dots, resets to page 0,
											// notifies the adapter and restarts autoscroll; it
											// runs only when there are ads here.
											setupIndicators();
										} else {
											adPager.setVisibility(View.GONE);
											indicatorLayout
													.setVisibility(View.GONE);
											loadingImage
													.setVisibility(View.VISIBLE);
											AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
													.getBackground();
											loadingAnimation.stop();
											loadingAnimation.start();
										}

									}
								});
			} else {
				try {
					DrabenoAlertDialog.closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void initViews() {
		refreshImage = (ImageView) rootView.findViewById(R.id.refresh_image);
		dialogButton = (Button) rootView.findViewById(R.id.dialog);
		hiddenButton = (Button) rootView.findViewById(R.id.hidden);
		hiddenButton.setVisibility(View.GONE);
		newsButton = (Button) rootView.findViewById(R.id.group);
		newsButton.setOnClickListener(new OnClickListener() {
			// 消息
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), com.caltevel.www.little.secretary.LittleSecretaryActivity.class);
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_bottom, R.anim.hold);
			}
		});
		newsButton.setOnClickListener(new NewsEntranceClickListener(this));
		loadingImage = (ImageView) rootView.findViewById(R.id.loading);
		loadingImage.setVisibility(View.GONE);

		// 消息提醒接收广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("roster.system_request");
		intentFilter.addAction("gov.notice.msg.update");
		getActivity().registerReceiver(receiver, intentFilter);
		// The recognizer must exist before the touch handling below, which sets its audio path and
		// starts listening on each press.
		recognizer = SpeechRecognizer.createRecognizer(getActivity(), null);

		// 设置识别引擎
		recognizer.setParameter("domain", "iat");
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin");

		// Caps the engine's speech timeout at 60000 ms, and the recording is saved in wav format.
		recognizer.setParameter("speech_timeout", "60000");
		recognizer.setParameter("asr_ptt", "0");

		// 保存音频格式支持pcm、wav
		recognizer.setParameter("audio_format", "wav");
		final RecognizerListener recordListener = new RecognizerListener() {

			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				// printResult adds this segment under its sequence number and returns all stored
				// segments joined together.
				String recognizedWords = printResult(result);
				try {
					DrabenoAlertDialog.closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (getActivity() == null) {
					return;
				}
				if (recognizer == null) {
					return;
				}
				// Empty text cancels the session and shows a toast; otherwise the search screen
				// opens 800 ms later with the text, and with the wav path and duration when a
				// voice file path is set.
				if (TextUtils.isEmpty(recognizedWords)) {
					if (recognizer != null) {
						recognizer.cancel();
					}
					showToast(getResources().getString(
							R.string.no_recognized_words));
				} else {
					final Intent i = new Intent(getActivity(),
							HyhSearchActivity.class);
					i.putExtra("date", System.currentTimeMillis());
					i.putExtra("queryOnly", 1);
					if (!TextUtils.isEmpty(DrabenoApplication.voicefile)) {
						i.putExtra("voiceFilePath", DrabenoApplication.voicefile);
						i.putExtra("duration", lastDuration);
					}
					i.putExtra("text", recognizedWords);
					i.putExtra("title", "语音上报");

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							recognizer.cancel();

							if (getActivity() == null) {
								return;
							}
							voiceEnabled = true;
							startActivity(i);
							stopAutoScroll();
							getActivity().overridePendingTransition(
									R.anim.slide_in_from_bottom,
									R.anim.hold);
						}
					}, 800);
				}
				// Cleared after every result callback, so the next string is built only from
				// segments received after this point.
				resultMap.clear();
			}

			@Override
			public void onVolumeChanged(final int level, byte[] data) {
				// Level 0 is ignored, so the icon keeps its last state during silence; updates are
				// sent to the UI thread because the callback may arrive on another thread.
				if (level > 0) {
					if (getActivity() == null) {
						return;
					}

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateVolumeIcon(level);
						}

					});
				}
			}

			@Override
			public void onEndOfSpeech() {
				// When the engine detects the end of speech, stopRecording runs on the UI thread
				// just as a button release does.
				endTimeMark = System.currentTimeMillis();
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopRecording(true);
					}
				});
			}

			@Override
			public void onError(SpeechError error) {
				try {
					DrabenoAlertDialog.closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (getActivity() != null) {
					showToast(getResources().getString(
							R.string.speech_recognition_error)
							+ error.getPlainDescription(false));
				}
			}

			@Override
			public void onBeginOfSpeech() {
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}

		};

		cancelView = rootView.findViewById(R.id.voice_input_cancel_button);
		volumeImage = (ImageView) rootView.findViewById(R.id.volume_image);
		volumeText = (TextView) rootView.findViewById(R.id.volume_text);
		refreshImage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The end time is updated on every touch event, not just on release.
				recordEndTime = System.currentTimeMillis();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (getActivity() == null) {
						return false;
					}

					state = 1;

					recordStartTime = System.currentTimeMillis();

					try {
						DrabenoAlertDialog.closeDialog();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						if (recognizer != null) {
							recognizer.cancel();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					// 设置音频保存路径
					recognizer.setParameter("asr_audio_path", getVoiceFilePath());

					recognizer.startListening(recordListener);

					break;

				case MotionEvent.ACTION_UP:
					stopRecording(true);
					break;

				default:

					state = 1;
					break;
				}
				return true;
			}
		});
		// Press to talk: Listener7 starts and stops the session, Listener6 takes its results.
		refreshImage.setOnTouchListener(new Listener7(this, new Listener6(this)));
		dialogButton.setOnClickListener(new HomeFramgentHelpClickListener(this));

		adPager = (HackyViewPager) rootView
				.findViewById(R.id.home_image_gallery);
		// Child views are removed before the adapter is attached, so the pager starts with no
		// pages of its own.
		adPager.removeAllViews();
		pagerAdapter = new com.caltevel.www.home.ImagePagerAdapter(this, getChildFragmentManager());
		adPager.setAdapter(pagerAdapter);
		indicatorLayout = (LinearLayout) rootView
				.findViewById(R.id.indicator_layout);

		tipText = (TextView) rootView.findViewById(R.id.tip_layout);
		rootView.findViewById(R.id.hiddencatogry).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing instance before hiding makes the next getInstance build a new
						// fragment instead of returning the hidden one.
						HomeFramgent.instance = null;
						FragmentManager fm = getFragmentManager();
						FragmentTransaction transaction = fm
								.beginTransaction();
						transaction.hide(HomeFramgent.this).commit();

					}
				});
		openStatusText = (TextView) rootView.findViewById(R.id.open_status_text);

		adPager.setVisibility(View.VISIBLE);
		indicatorLayout.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.GONE);

		if (null == currentUser) {
			if (cityDialog != null) {
				cityDialog.dismiss();
			}
			cityDialog = new YMDialog2(getActivity())
					.setTitle(getResources().getString(R.string.login_hint))
					.setMessage(getResources().getString(R.string.view_call_log_hint))
					.setCancelText(getResources().getString(R.string.cancel))
					.setListener(new OnYMDialogListener2() {
						@Override
						public void setOnBottom3Listener() {
							showLogin();
						}
					});
		} else {
			// With no "gov_hyh_open_set"+uid key the user is located first; otherwise ads are
			// requested right away using stored values.
			if (DrabenoApplication.systemSp != null
					&& !DrabenoApplication.systemSp.contains("gov_hyh_open_set"
							+ currentUser.id)) {
				locateAndLoadAds(true);
			} else {
				// Each location field takes the stored value, then DrabenoApplication.mLocation,
				// then a default: for example, a stored city of "" with mLocation null sends the
				// default city; a missing key already yields the default.
				SystemManager
						.getInstance()
						.advlist(
								1,
								1000,
								TextUtils
										.isEmpty(DrabenoApplication.systemSp
												.getString("province", "")) ? (DrabenoApplication.mLocation == null ? ""
										: DrabenoApplication.mLocation
												.getProvince())
										: DrabenoApplication.systemSp
												.getString("province", ""),
								TextUtils
										.isEmpty(DrabenoApplication.systemSp
												.getString("city", "北京市")) ? (DrabenoApplication.mLocation == null ? "北京市"
										: DrabenoApplication.mLocation.getCity())
										: DrabenoApplication.systemSp
												.getString("city", "北京市"),
								DrabenoApplication.mLocation == null ? ""
										: DrabenoApplication.mLocation
												.getDistrict(),
								DrabenoApplication.mLocation == null ? ""
										: DrabenoApplication.mLocation
												.getStreet(), 0, screenWidth,
								CUtil.dip2px(getActivity(), 140.0F),
								new AdvListResult() {

									@Override
									public void error(DrabenoBaseError error) {
										try {
											DrabenoAlertDialog.closeDialog();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void success(PageList list) {
										DrabenoApplication.systemSp.edit().putLong("AdverCtime", System.currentTimeMillis()).commit();
										try {
											DrabenoAlertDialog.closeDialog();
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (getActivity() == null) {
											return;
										}
										// An empty result keeps the current list, and a null list
										// becomes an empty PageList, so setupIndicators below
										// always has a list to size.
										if (list != null && list.size() > 0) {
											advList = list;
										} else if (advList == null) {
											advList = new PageList();
										}

										if (advList != null
												&& advList.size() > 0) {
											adPager.setVisibility(View.VISIBLE);
											indicatorLayout
													.setVisibility(View.VISIBLE);
											loadingImage
													.setVisibility(View.GONE);
										} else {
											adPager.setVisibility(View.GONE);
											indicatorLayout
													.setVisibility(View.GONE);
											loadingImage
													.setVisibility(View.VISIBLE);
											AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
													.getBackground();
											loadingAnimation.stop();
											loadingAnimation.start();
										}
										setupIndicators();
									}
								});
			}
		}
	}

	/**
	 * Expects advList to be non-null; it builds one 10×10 px dot per ad with 5 px side margins and
	 * marks dot 0 as selected.
	 */
	final void setupIndicators() {
		indicatorLayout.removeAllViews();
		indicatorImages = new ImageView[advList.size()];

		for (int i = 0; i < advList.size(); i++) {
			indicatorImages[i] = new ImageView(getActivity());
			if (i == 0) {
				indicatorImages[i].setImageDrawable(getResources().getDrawable(
						R.drawable.dot_select));
			} else {
				indicatorImages[i].setImageDrawable(getResources().getDrawable(
						R.drawable.dot_normal));
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			params.leftMargin = 5;
			params.rightMargin = 5;
			params.width = 10;
			params.height = 10;
			indicatorLayout.addView(indicatorImages[i], params);
		}
		// The listener is replaced on each rebuild, so only the newest dot array follows page
		// changes.
		adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int scrollState) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});

		try {
			if (advList != null && advList.size() > 0) {
				adPager.setCurrentItem(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Notifying the adapter makes the pager reload its pages for the new list before
		// autoscroll restarts.
		pagerAdapter.notifyDataSetChanged();
		restartAutoScroll();
	}

	/**
	 * Removes any pending scroll and returns to page 0, then posts a new scroll only for two or
	 * more ads; a single ad stays still.
	 */
	private void restartAutoScroll() {
		if (handler != null && autoScrollTask != null) {
			handler.removeCallbacks(autoScrollTask);
		}

		try {
			if (advList != null && advList.size() > 0) {
				adPager.setCurrentItem(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (advList.size() > 1) {
			handler.postDelayed(autoScrollTask, Conf.AD_SCROLL_INTERVAL);
		}
	}

	Handler handler = new Handler();

	/**
	 * Advances one page and wraps around: with 3 ads the pages go 0, 1, 2, 0. It reposts itself
	 * each time, so one post keeps it going until removeCallbacks is called.
	 */
	Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			int newCheckedId = adPager.getCurrentItem() + 1;
			if (newCheckedId >= advList.size()) {
				newCheckedId = 0;
			}

			if (newCheckedId < 0) {
				newCheckedId = 0;
			}

			try {
				if (advList.size() > 0) {
					adPager.setCurrentItem(newCheckedId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.postDelayed(autoScrollTask, Conf.AD_SCROLL_INTERVAL);
		}
	};
	/**
	 * Handed to the waiting dialog: it cancels the recognizer and resets the voice UI, and passing
	 * false keeps the dialog from opening again.
	 */
	Runnable delayedTask = new Runnable() {
		@Override
		public void run() {
			recognizer.cancel();
			stopRecording(false);
		}
	};

	/**
	 * Segments are stored by their "sn" sequence number in a LinkedHashMap, so joining follows
	 * arrival order, and a repeated sn replaces its text. If the JSON fails to parse, this segment
	 * is skipped but earlier ones are still returned.
	 */
	String printResult(RecognizerResult results) {
		try {
			String recognizedWords = JsonParser.parseWords(results
					.getResultString());
			JSONObject jsonObject = new JSONObject(results.getResultString());
			String sn = jsonObject.optString("sn");
			resultMap.put(sn, recognizedWords);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : resultMap.keySet()) {
			resultBuffer.append(resultMap.get(key));
		}

		return resultBuffer.toString();
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			return advList != null ? advList.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return advList != null ? ImageAdvPagerFragment.newInstance(((Adv) advList
					.get(position)).ad_litpic,
					null) : null;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * With zero or one dot nothing changes, so a single ad keeps its dot selected.
	 */
	void updateIndicator(int position) {
		if (indicatorImages != null && indicatorImages.length > 1) {
			for (int i = 0; i < indicatorImages.length; i++) {
				if (i == position) {
					indicatorImages[i].setImageDrawable(getResources()
							.getDrawable(R.drawable.dot_select));
				} else {
					indicatorImages[i].setImageDrawable(getResources()
							.getDrawable(R.drawable.dot_normal));
				}
			}
		}
	}

	/**
	 * The level is shown through the image's selected, focusable, activated and pressed flags: for
	 * example, 12 sets selected, focusable and activated, and 23 sets selected and pressed. A
	 * branch that doesn't set a flag leaves it as an earlier level set it.
	 */
	void updateVolumeIcon(int level) {
		if (level <= 5) {
			volumeImage.setSelected(false);
			volumeImage.setPressed(false);
		} else if (level > 5 && level <= 10) {
			volumeImage.setSelected(true);
			volumeImage.setFocusable(false);
			volumeImage.setPressed(false);
		} else if (level > 10 && level <= 15) {
			volumeImage.setSelected(true);
			volumeImage.setFocusable(true);
			volumeImage.setPressed(false);
			volumeImage.setActivated(true);
		} else if (level > 15 && level <= 20) {
			volumeImage.setSelected(true);
			volumeImage.setFocusable(true);
			volumeImage.setPressed(false);
			volumeImage.setActivated(false);
		} else if (level > 20 && level <= 25) {
			volumeImage.setSelected(true);
			volumeImage.setFocusable(false);
			volumeImage.setPressed(true);
		} else if (level > 25) {
			volumeImage.setSelected(true);
			volumeImage.setFocusable(false);
			volumeImage.setPressed(true);
		} else {
			volumeImage.setSelected(false);
			volumeImage.setPressed(false);
		}
	}

	/**
	 * Resets the volume UI and removes pending hide and cancel tasks before deciding whether the
	 * recording is long enough to keep.
	 */
	private void stopRecording(boolean showCancelButton) {
		state = 1;
		volumeText.setVisibility(View.GONE);
		volumeText.setText("");
		cancelView.setVisibility(View.GONE);
		handler.removeCallbacks(hideTask);
		handler.removeCallbacks(delayedTask);
		volumeImage.setSelected(false);
		recordEndTime = System.currentTimeMillis();

		long duration = recordEndTime - recordStartTime;

		// Anything under 1000 ms is dropped: for example, a press from t=5000 to t=5600 gives 600
		// ms, so the results are cleared, a toast is shown, input is blocked for 800 ms, and the
		// temp wav file is deleted.
		if (duration < 1000) {
			recordStartTime = recordEndTime;
			resultMap.clear();
			voiceEnabled = false;
			showToast("语音太短,请重新发布");

			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {

								voiceEnabled = true;
							}
						}, 800);
					}
				});
			}

			try {
				if (!new File(DrabenoApplication.voicefile).getParentFile()
						.exists()) {
					new File(DrabenoApplication.voicefile).getParentFile()
							.mkdirs();
				}

				if (new File(DrabenoApplication.voicefile).exists()) {
					new File(DrabenoApplication.voicefile).delete();
				}
			} catch (Exception e) {
			}

			if (recognizer != null) {
				recognizer.cancel();
			}
		} else {
			// For a kept recording the waiting dialog opens only when showCancelButton is true;
			// its cancel action is delayedTask.
			if (getActivity() != null && showCancelButton) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DrabenoAlertDialog
								.showStartWaitingDialog(
										getActivity(),
										"语音正在识别...",
										DrabenoApplication.voicefile != null ? DrabenoApplication.voicefile
												: "", delayedTask);
					}
				});
			}
			// The duration is stored so the result callback can pass it to the search screen with
			// the voice file.
			lastDuration = duration;
			if (recognizer != null) {
				// stopListening ends the capture while the engine still delivers the final result
				// to its listener.
				recognizer.stopListening();
			}
		}
	}

	final String getVoiceFilePath() {

		// The root path is initialised on first use, and the temp file always lives at
		// rootPath/wav/xunfei_temp.wav, shared through DrabenoApplication.voicefile.
		if (IOUtil.rootPath == null || IOUtil.rootPath.equals("")) {
			IOUtil.initRootPath();
		}

		String wavSubFolder = IOUtil.rootPath + "/wav/";
		DrabenoApplication.voicefile = wavSubFolder + "xunfei_temp.wav";
		if (DrabenoApplication.voicefile != null
				&& !DrabenoApplication.voicefile.equals("")) {
			File tempFile = new File(DrabenoApplication.voicefile);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
		if (!new File(wavSubFolder).exists()) {
			new File(wavSubFolder).mkdirs();
		}
		return DrabenoApplication.voicefile;
	}

	Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			volumeText.setVisibility(View.GONE);
			volumeImage.setSelected(false);
			cancelView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		((AnimationDrawable) loadingImage.getBackground()).stop();
		refreshImage.clearAnimation();
		if (handler != null && autoScrollTask != null) {
			handler.removeCallbacks(autoScrollTask);
		}
		try {
			if (advList != null && advList.size() > 0) {
				adPager.setCurrentItem(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		stopAutoScroll();

	}

	/**
	 * Removes the scroll, hide and cancel tasks from the shared handler; each removal is guarded
	 * on its own so one failure doesn't skip the rest.
	 */
	public void stopAutoScroll() {
		if (handler != null) {
			try {
				handler.removeCallbacks(autoScrollTask);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				handler.removeCallbacks(hideTask);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				handler.removeCallbacks(delayedTask);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loadingImage.clearAnimation();
		stopAutoScroll();
		// Each ad page fragment from the adapter is reset, and a failure on one page does not stop
		// the others.
		for (int i = 0; advList != null && i < advList.size(); i++) {
			try {
				ImageAdvPagerFragment fragment = (ImageAdvPagerFragment) pagerAdapter
						.getItem(i);
				fragment.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		for (int i = 0; indicatorImages != null && i < indicatorImages.length; i++) {
			try {
				// The drawing cache is turned on only to fetch and recycle any bitmap it holds,
				// and is then turned off again.
				indicatorImages[i].setDrawingCacheEnabled(true);
				Bitmap b = indicatorImages[i].getDrawingCache();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}

				indicatorImages[i].setDrawingCacheEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (handler != null && autoScrollTask != null) {
			handler.removeCallbacks(autoScrollTask);
		}
		try {
			if (advList != null && advList.size() > 0) {
				adPager.setCurrentItem(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list is emptied last, after the pages built from it have been reset.
		if (advList != null) {
			advList.clear();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		stopAutoScroll();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Skipped while the activity is finishing, since the hint and tip need live resources.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		new NewsHint().refreshHint(getActivity(), newsButton);

		refreshTip(tipText);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Stored so that onStart, which runs later, follows the same shown-or-hidden branch.
		this.hidden = hidden;
		if (this.hidden == false) {// 当前显示
			if (null == currentUser) {// 未登录，弹出提示登录层
				if (cityDialog != null) {
					cityDialog.dismiss();
				}
				cityDialog = new YMDialog2(getActivity())
						.setTitle(getResources().getString(R.string.login_hint))
						.setMessage(getResources().getString(
								R.string.view_call_log_hint))
						.setCancelText(getResources().getString(R.string.cancel))
						.setListener(new OnYMDialogListener2() {
							@Override
							public void setOnBottom3Listener() {
								showLogin();
							}
						});
				// Signed-out users get only the login prompt; the tip is not refreshed on this
				// path.
				return;
			}
			refreshImage.requestFocus();
			if (advList != null) {
				advList.clear();
			}

			advList = SystemManager.getInstance().getClientAdvList(
					ADV_STATUS_ENABLE);

			if (advList != null && advList.size() > 0) {
				((AnimationDrawable) loadingImage.getBackground()).stop();
				loadingImage.setVisibility(View.GONE);
				adPager.setVisibility(View.VISIBLE);
				indicatorLayout.setVisibility(View.VISIBLE);

				setupIndicators();

				if (handler != null && autoScrollTask != null) {
					handler.removeCallbacks(autoScrollTask);
				}
				try {
					if (advList != null && advList.size() > 0) {
						adPager.setCurrentItem(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (handler != null && autoScrollTask != null
						&& advList.size() > 1) {
					handler.postDelayed(autoScrollTask,
							Conf.AD_SCROLL_INTERVAL);
				}
			} else {
				loadingImage.setVisibility(View.VISIBLE);
				AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
						.getBackground();
				loadingAnimation.stop();
				loadingAnimation.start();
				adPager.setVisibility(View.GONE);
				indicatorLayout.setVisibility(View.GONE);
				if (handler != null && autoScrollTask != null) {
					handler.removeCallbacks(autoScrollTask);
				}
				try {
					if (advList != null && advList.size() > 0) {
						adPager.setCurrentItem(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (DrabenoApplication.systemSp != null
					&& DrabenoApplication.systemSp.getBoolean("gov_hyh_open"
							+ currentUser.id, false)) {
				openStatusText
						.setText(getResources().getString(R.string.open));
			} else {
				openStatusText.setText(getResources()
						.getString(R.string.close));
			}

			Animation operatingAnim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			refreshImage.clearAnimation();
			refreshImage.startAnimation(operatingAnim);

			// 消息提示相关
			new NewsHint().refreshHint(getActivity(), newsButton);

			// 2个小时刷新一次
			if (DrabenoApplication.systemSp != null
					&& (System.currentTimeMillis() - DrabenoApplication.systemSp
							.getLong("AdverCtime", 0)) > 7200000
					&& currentUser != null) {
				if (!DrabenoApplication.systemSp.contains("gov_hyh_open_set"
						+ currentUser.id)) {
					// With false, the location listener only records the coordinates and closes
					// the dialog; it does not request ads.
					locateAndLoadAds(false);
				} else {
					SystemManager
							.getInstance()
							.advlist(
									1,
									1000,
									TextUtils
											.isEmpty(DrabenoApplication.systemSp
													.getString("province", "")) ? (DrabenoApplication.mLocation == null ? ""
											: DrabenoApplication.mLocation
													.getProvince())
											: DrabenoApplication.systemSp
													.getString("province", ""),
									TextUtils
											.isEmpty(DrabenoApplication.systemSp
													.getString("city", "北京市")) ? (DrabenoApplication.mLocation == null ? "北京市"
											: DrabenoApplication.mLocation
													.getCity())
											: DrabenoApplication.systemSp
													.getString("city", "北京市"),
									DrabenoApplication.mLocation == null ? ""
											: DrabenoApplication.mLocation
													.getDistrict(),
									DrabenoApplication.mLocation == null ? ""
											: DrabenoApplication.mLocation
													.getStreet(), 0,
									screenWidth, CUtil.dip2px(getActivity(),
											140.0F), new AdvListResult() {

										@Override
										public void error(
												DrabenoBaseError error) {
											try {
												DrabenoAlertDialog
														.closeDialog();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void success(PageList list) {
										DrabenoApplication.systemSp.edit().putLong("AdverCtime", System.currentTimeMillis()).commit();
											try {
												DrabenoAlertDialog
														.closeDialog();
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (getActivity() == null) {
												return;
											}
											if (list != null && list.size() > 0) {
												advList = list;
											} else if (advList == null) {
												advList = new PageList();
											}

											if (advList != null
													&& advList.size() > 0) {
												adPager.setVisibility(View.VISIBLE);
												indicatorLayout
														.setVisibility(View.VISIBLE);
												loadingImage
														.setVisibility(View.GONE);
											} else {
												adPager.setVisibility(View.GONE);
												indicatorLayout
														.setVisibility(View.GONE);
												loadingImage
														.setVisibility(View.VISIBLE);
												AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
														.getBackground();
												loadingAnimation.stop();
												loadingAnimation.start();
											}
											setupIndicators();
										}
									});
				}
			}
		} else {
			// When hidden, the pending scroll is removed and the pager goes back to page 0, so it
			// starts from the first ad when shown again.
			if (handler != null && autoScrollTask != null) {
				handler.removeCallbacks(autoScrollTask);
			}
			try {
				if (advList != null && advList.size() > 0) {
					adPager.setCurrentItem(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		refreshTip(tipText);

	}
}
