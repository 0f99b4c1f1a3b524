/*
 * A screen for posting an activity that loads its layout, finds its views and sends taps on the
 * far-range text, the publish-range text and the picture to one shared click handler. Each range
 * tap shows a loading dialog while NearManager fetches a list in the background, closes it on
 * success or failure, and then opens an option dialog if the screen is still open. Choosing a
 * publish range stores its id and radius in fields and shows the chosen labels. Choosing a far
 * range opens PriceRangeActivity, and tapping the picture opens SelectPicPopupWindow for a result.
 */
package com.caltevel.www.user.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.service.managers.NearManager;
import com.drabeno.util.IOUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.OptionDialog;
import com.drabeno.widget.SelectPicPopupWindow;
import com.caltevel.www.R;
import com.caltevel.www.entity.PubRange;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

public class PostActiActivity extends DrabenoActivity implements  OnClickListener{
     
    private TextView titleView;
    private Button backButton;
    private TextView farRangeView;//远距离  
    private TextView pubRangeView;//发布范围 
    private EditText contentEdit;//内容   
    private ImageView picImage;//图片 
    private TextView firstTextView;
    private TextView secondTextView;
    private LinearLayout timeLayout;
    private LinearLayout rangeLayout;
    private LinearLayout farRangeLayout;
    private TextView timeValueView;
    private TextView rangeValueView;
    private TextView farValueView;
    private Button submitButton;//提交 
    /**发布范围ID*/
    long pubRangeId;
    /**发布范围值*/
    long pubRange;
    /**选择数据*/
    HashMap<String,String> selectedMap = new HashMap<String, String>();
    /**请求参数*/
    public RequestParams requestParams = new RequestParams();
    private String cacheDir = IOUtil.getCacheDir();  
    /**通过id查找界面控件并设置监听*/
    private void initViews() { 
        // The shared layout includes a bottom share bar that this screen hides.
        findViewById(R.id.bottom_share_llayout).setVisibility(View.GONE);
        backButton = (Button) findViewById(R.id.head_back_btn); 
        titleView = (TextView) findViewById(R.id.head_title_tv); 
        titleView.setText("发布活动");
        backButton.setBackgroundResource(R.drawable.navigationbar_back_normal);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        farRangeView =(TextView) findViewById(R.id.post_act_far_range_tv); 
        pubRangeView =(TextView) findViewById(R.id.post_act_pub_range_tv);
        contentEdit = (EditText) findViewById(R.id.post_act_content_edt);
        picImage = (ImageView) findViewById(R.id.post_act_pic_img);
        firstTextView =(TextView) findViewById(R.id.post_act_input_cost_tv);
        secondTextView =(TextView) findViewById(R.id.post_act_input_online_tv);
        timeLayout = (LinearLayout) findViewById(R.id.post_act_input_cost_ll);
        rangeLayout = (LinearLayout) findViewById(R.id.post_act_input_online_ll);
        farRangeLayout = (LinearLayout) findViewById(R.id.post_act_far_range_ll);
        timeValueView =(TextView) findViewById(R.id.post_act_time_value_tv);
        rangeValueView =(TextView) findViewById(R.id.post_act_range_value_tv);
        farValueView =(TextView) findViewById(R.id.tv_acti_member_count);
        submitButton = (Button) findViewById(R.id.post_act_bottom_btn); 
        // Only these three views get listeners; they all go to onClick, which tells them apart by
        // view id.
        farRangeView.setOnClickListener(this);
        pubRangeView.setOnClickListener(this);
        picImage.setOnClickListener(this);
    }  
     
    /**
     * 显示发布范围选择框
     * @param list 发布范围列表
     */
    public void showPubRangeDialog(final ArrayList<DrabenoEntity_I> list){
        new OptionDialog(this,R.style.DualStatusDialog,list,"发布半径选择",
                selectedMap,true,OptionDialog.ItemType.PubRange).setCallback(new OptionDialog.DialogSelectDataCallBack()
        { 
            @Override
            public void onDataSelected(HashMap<String, String> selectMap)
            {  
                // Keeps the returned map so the next opening of the dialog receives this
                // selection.
                selectedMap = selectMap;
                String keys[] = selectMap.keySet().toArray(new String[0]); 
                if(keys.length>=1){
                   // Only the first key is used and it must parse as an integer, or parseInt
                   // throws NumberFormatException.
                   pubRangeId = Integer.parseInt(keys[0]);
                    PubRange rang;
                   // Each item is cast to PubRange, so the list must hold PubRange objects. If no
                   // item's id matches, pubRange keeps its earlier value.
                   for(int i=0;i<list.size();i++){
                           rang = (PubRange) list.get(i);
                           if(rang.id == pubRangeId){
                               pubRange = rang.range;
                           }
                   }
                }
                // An empty selection resets the label to the prompt text. Otherwise the label
                // shows every selected value joined by commas.
                if(selectMap.size()==0)
                    pubRangeView.setText("请选择"); 
                else
                {
                    String values[] = selectMap.values().toArray(new String[0]);
                    pubRangeView.setText(StringUtil.join(values,",")); 
                } 
            }
        });
    }
    
    /**
     * 显示远距离选择框
     * @param list 远距离范围列表
     */
    public void showFarRangeDialog(final ArrayList<DrabenoEntity_I> list){
        // Starts from a new empty map each time, so no earlier far-range choice is carried into
        // the dialog.
        new OptionDialog(this,R.style.DualStatusDialog,list,"想发送更远？",
                new HashMap<String, String>(),true,OptionDialog.ItemType.PubRange,1).setCallback(new OptionDialog.DialogSelectDataCallBack()
        { 
            @Override
            public void onDataSelected(HashMap<String, String> selectMap)
            {   
                String keys[] = selectMap.keySet().toArray(new String[0]); 
                String values[] = selectMap.values().toArray(new String[0]);
                long typeId=0;
                if(keys.length>0){
                    // The result map can carry a "des" entry holding a description next to the
                    // chosen type-id key, so whichever key is not "des" is used. For example, with
                    // keys ["des", "3"], keys[1] gives typeId 3.
                    typeId =  Long.parseLong(keys[0].equals("des") ? keys[1] : keys[0]);
                    Intent intent = new Intent(PostActiActivity.this,PriceRangeActivity.class); 
                    intent.putExtra("typeid",typeId);
                    // The title is the value stored under the same type-id key, and the
                    // description is the value under "des".
                    intent.putExtra("rangetitle",selectMap.get(keys[0].equals("des") ? keys[1] : keys[0]));
                    intent.putExtra("description",selectMap.get("des"));
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
          //远距离网络请求 
            case R.id.post_act_far_range_tv:
               // The loading dialog is closed in both callbacks, so it goes away whether the
               // request succeeds or fails.
               DrabenoAlertDialog.loadDialog(this);
               NearManager.getInstance().getFarRangeList(new OnAsynGetListListener()
                {
                    @Override
                    public void OnAsynRequestFail(String errorcode, String description)
                    {
                        DrabenoAlertDialog.closeDialog();
                        if(PostActiActivity.this!=null && !isFinishing())
                            new ToastMakeText(PostActiActivity.this).showToast(description);
                    }

                    @Override
                    public void OnGetListDone( ArrayList<DrabenoEntity_I> list )
                    {
                        DrabenoAlertDialog.closeDialog();
                        // The result can arrive after the user has left the screen; isFinishing
                        // stops a dialog from opening on a closing activity.
                        if(!isFinishing())
                            showFarRangeDialog(list); 
                    }
                }); 
               break; 
                   //发布范围网络访问
            case R.id.post_act_pub_range_tv: 
               DrabenoAlertDialog.loadDialog(this);
               NearManager.getInstance().getPubRangeList(new OnAsynGetListListener()
               {
                   @Override
                   public void OnAsynRequestFail(String errorcode, String description)
                   {
                       DrabenoAlertDialog.closeDialog();
                       if(PostActiActivity.this!=null && !isFinishing())
                           new ToastMakeText(PostActiActivity.this).showToast(description);
                   }

                   @Override
                   public void OnGetListDone( ArrayList<DrabenoEntity_I> list )
                   {
                       DrabenoAlertDialog.closeDialog();
                        if(!isFinishing())
                            showPubRangeDialog(list); 
                   }
               }); 
               break; 
         //跳转到选择图片popupwindow
            case R.id.post_act_pic_img:
                Intent intent = new Intent(this,SelectPicPopupWindow.class);
                // Request code 10002 labels the picture-picker result for this screen.
                startActivityForResult(intent, 10002); 
                // Called right after startActivityForResult so the picker opens with the
                // pop-window enter and exit animations.
                overridePendingTransition(R.anim.pop_window_enter_anim,R.anim.pop_window_exit_anim);
                break;
        }    
    }  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, because findViewById can only find views in
        // the current content view.
        setContentView(R.layout.activity_post_act);  
        initViews();
    }   
}
