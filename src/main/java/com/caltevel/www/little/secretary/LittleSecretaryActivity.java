/*
 * Hosts three tabbed pages (system messages, contact us, common questions) in one container,
 * switching by hiding every added fragment and then showing or adding the chosen one. Fragments
 * are created on first use and kept in a three-slot array so later clicks reuse them, each with a
 * back listener that finishes the activity. The contact-us tab first loads configuration
 * asynchronously behind a loading dialog and passes the result, or an empty list on failure, as
 * the fragment's "config" argument; the questions tab passes a service URL. One second after
 * creation a handler message shows the system-message page unless a tab click already created it.
 */
package com.caltevel.www.little.secretary;

import com.caltevel.www.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.managers.SystemManager;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.interfaces.OnBackListener;

import java.util.ArrayList;

public class LittleSecretaryActivity extends FragmentActivity {
	private TextView titleView;
	private Button backButton;
	private Button extraButton;
	private RadioButton contactUsTab;
	private RadioButton askedQuestionsTab;
	RadioButton systemMsgTab;
	
	FragmentManager fragmentManager;//fragment管理器
	/**
	 * Slots are fixed as 0, 1 and 2 per tab; a slot stays null until its fragment is added, and
	 * that null check decides between add and show.
	 */
	Fragment[] fragments;//存放系统消息、联系我们、常见问题集合
	SystemMsgFragment systemMsgFragment;//系统消息
	ContactUsFragment contactUsFragment;//联系我们
	AskedQuestionsFragment askedQuestionsFragment;//常见问题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_little_secretary);
		// 初始化固定头部布局
		extraButton = (Button) findViewById(R.id.extra1_btn);
		extraButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText(this.getResources().getString(
				R.string.little_secretary));// 标题
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.bg_title_bar_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// tab
		systemMsgTab = (RadioButton) this.findViewById(R.id.system_msg_tab);
		// Resets the static page counter shared by all SystemMsgFragment instances, so paging
		// starts from 1 for this screen.
		SystemMsgFragment.nextPage = 1;
		systemMsgTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The clicked RadioButton is already checked here, because CompoundButton toggles
				// before calling the click listener, so the colors follow the new selection.
				updateTabColors();
				SystemMsgFragment.nextPage = 1;
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// Hiding happens in its own transaction, committed before the show
					// transaction, so only the chosen fragment ends up visible.
					for(int i = 0; i < fragments.length; i++){
						if(fragments[i] != null){
							transaction.hide(fragments[i]);
						}
					}
					// commitAllowingStateLoss does not throw after the activity state is saved;
					// the change may then be lost on restore instead.
					transaction.commitAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					if(fragments[0] != null){
						transaction.show(fragments[0]);
					}else{
						// The handler path may already have built this fragment; it is reused
						// rather than created again.
						if(systemMsgFragment == null){
							systemMsgFragment = SystemMsgFragment.getInstance(new OnBackListener() {
								@Override
								public void onBack() {
									LittleSecretaryActivity.this.finish();
								}
							});
						}
						transaction.add(R.id.content_framelayout, systemMsgFragment).show(systemMsgFragment);
						fragments[0] = systemMsgFragment;
					}
					transaction.commitAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		contactUsTab = (RadioButton) this.findViewById(R.id.contact_us_tab);
		contactUsTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTabColors();
				// The dialog stays up during the request; both callbacks close it before doing
				// anything else.
				DrabenoAlertDialog.loadDialog(LittleSecretaryActivity.this);
				SystemManager.getInstance().configuration(new DrabenoManager_I.OnAsynGetListListener() {
					@Override
					public void OnGetListDone(ArrayList<DrabenoEntity_I> object) {
						DrabenoAlertDialog.closeDialog();
						// The request can finish after the activity has started closing; returning
						// here skips fragment transactions on a finishing activity.
						if(LittleSecretaryActivity.this == null || LittleSecretaryActivity.this.isFinishing()){
							return;
						}
						try {
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							for(int i = 0; i < fragments.length; i++){
								if(fragments[i] != null){
									transaction.hide(fragments[i]);
								}
							}
							transaction.commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							if(contactUsFragment == null){
								contactUsFragment = ContactUsFragment.getInstance(new OnBackListener() {
									@Override
									public void onBack() {
										LittleSecretaryActivity.this.finish();
									}
								});
							}
							// An existing Bundle is updated in place, since setArguments on a
							// fragment that is already added throws IllegalStateException.
							Bundle bundle = contactUsFragment.getArguments();
							if(bundle == null){
								bundle = new Bundle();
								bundle.putSerializable("config", object);
								contactUsFragment.setArguments(bundle);
							}else{
								bundle.putSerializable("config", object);
							}
							// On later clicks the fragment is only shown; its Bundle has still
							// been given the new "config" list above.
							if(fragments[1] != null){
								transaction.show(fragments[1]);
							}else{
								transaction.add(R.id.content_framelayout, contactUsFragment).show(contactUsFragment);
								fragments[1] = contactUsFragment;
							}
							transaction.commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void OnAsynRequestFail(String serviceCode, String errorMessage) {
						DrabenoAlertDialog.closeDialog();
						if(LittleSecretaryActivity.this == null || LittleSecretaryActivity.this.isFinishing()){
							return;
						}
						// The error text is shown, yet the tab still opens, with the empty list
						// built below as its config.
						Toast.makeText(LittleSecretaryActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						try {
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							for(int i = 0; i < fragments.length; i++){
								if(fragments[i] != null){
									transaction.hide(fragments[i]);
								}
							}
							transaction.commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							if(contactUsFragment == null){
								contactUsFragment = ContactUsFragment.getInstance(new OnBackListener() {
									@Override
									public void onBack() {
										LittleSecretaryActivity.this.finish();
									}
								});
							}
							// An empty list stands in for the failed result, so the fragment
							// always finds a "config" entry.
							ArrayList<DrabenoEntity_I> object = new ArrayList<DrabenoEntity_I>();
							Bundle bundle = contactUsFragment.getArguments();
							if(bundle == null){
								bundle = new Bundle();
								bundle.putSerializable("config", object);
								contactUsFragment.setArguments(bundle);
							}else{
								bundle.putSerializable("config", object);
							}
							if(fragments[1] != null){
								transaction.show(fragments[1]);
							}else{
								transaction.add(R.id.content_framelayout, contactUsFragment).show(contactUsFragment);
								fragments[1] = contactUsFragment;
							}
							transaction.commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		askedQuestionsTab = (RadioButton) this.findViewById(R.id.asked_questions_tab);
		askedQuestionsTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTabColors();
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					for(int i = 0; i < fragments.length; i++){
						if(fragments[i] != null){
							transaction.hide(fragments[i]);
						}
					}
					transaction.commitAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					if(askedQuestionsFragment == null){
						askedQuestionsFragment = AskedQuestionsFragment.getInstance(new OnBackListener() {
							@Override
							public void onBack() {
								LittleSecretaryActivity.this.finish();
							}
						});
					}
					Bundle bundle = askedQuestionsFragment.getArguments();
					if(bundle == null){
						bundle = new Bundle();
						// The URL is rebuilt from the path "public/faq" on every click and stored
						// under "url".
						bundle.putString("url", FieldVal.value(HttpUtil.buildServiceUrl("public/faq")));
						askedQuestionsFragment.setArguments(bundle);
					}else{
						bundle.putString("url", FieldVal.value(HttpUtil.buildServiceUrl("public/faq")));
					}
					// As with the other tabs, a filled slot means the fragment was added earlier
					// and only needs showing.
					if(fragments[2] != null){
						transaction.show(fragments[2]);
					}else{
						transaction.add(R.id.content_framelayout, askedQuestionsFragment).show(askedQuestionsFragment);
						fragments[2] = askedQuestionsFragment;
					}
					transaction.commitAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// fragmentManager and fragments are set here, after the listeners exist; the listeners
		// read them only when clicked, so this is in time for any click.
		DrabenoAlertDialog.loadDialog(this);
		fragmentManager = getSupportFragmentManager();
		fragments = new Fragment[3];
		
		// Removing pending 0x11 messages first leaves at most one scheduled, delivered after 1000
		// ms.
		handler.removeMessages(0x11);
		handler.sendEmptyMessageDelayed(0x11, 1000);
	}
	
	@Override
	protected void onDestroy() {
		DrabenoAlertDialog.closeDialog();
		try{
			// Exceptions are caught and printed so super.onDestroy still runs.
			fragmentManager.beginTransaction().commitAllowingStateLoss();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Built during instance construction on the main thread, so its messages are handled on the UI
	 * thread and may touch views and fragments.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The delayed message can arrive after the user has left within that second; a
			// finishing activity gets no fragment work.
			if(LittleSecretaryActivity.this == null || LittleSecretaryActivity.this.isFinishing()){
				return;
			}
			switch (msg.what) {
			case 0x11://显示系统消息页面
				// Runs only if no tab click created the fragment first; only slot 0 is set.
				if(systemMsgFragment == null){
					// Re-fetching the manager keeps this path working on its own, independent of
					// when onCreate assigned the field.
					fragmentManager = getSupportFragmentManager();
					systemMsgFragment = SystemMsgFragment.getInstance(new OnBackListener() {
						@Override
						public void onBack() {
							LittleSecretaryActivity.this.finish();
						}
					});
					fragments[0] = systemMsgFragment;
					try {
						// Add, show and commit are chained in one transaction; no hide step is
						// needed here because nothing else has been added.
						fragmentManager.beginTransaction().add(R.id.content_framelayout, systemMsgFragment).show(systemMsgFragment).commitAllowingStateLoss();
						// setChecked does not fire the click listener, so the colors are refreshed
						// by hand right after.
						systemMsgTab.setChecked(true);
						updateTabColors();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets each tab's text to 0xFF53CAC3 if checked and 0xFF323232 if not, both opaque ARGB
	 * values; all three tabs are rechecked, so the previous selection is reset as well.
	 */
	final void updateTabColors() {
		if (!systemMsgTab.isChecked()) {
			systemMsgTab.setTextColor(0xFF323232);
		} else {
			systemMsgTab.setTextColor(0xFF53CAC3);
		}
		if (!contactUsTab.isChecked()) {
			contactUsTab.setTextColor(0xFF323232);
		} else {
			contactUsTab.setTextColor(0xFF53CAC3);
		}
		if (!askedQuestionsTab.isChecked()) {
			askedQuestionsTab.setTextColor(0xFF323232);
		} else {
			askedQuestionsTab.setTextColor(0xFF53CAC3);
		}
	}
}
