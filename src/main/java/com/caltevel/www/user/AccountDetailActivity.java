/*
 * Shows the account detail entries in a paged list loaded through
 * AccountManager.getAccountDetails. The page and pageSize fields are shared by the refresh and
 * load-more listeners and by loadData, which reads page when it is called. loadData routes the
 * result to onDataLoaded or onRequestError. Those two methods end the refresh, close the loading
 * dialog and set the footer state from the result size.
 */
package com.caltevel.www.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.AccountManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.IncomeAdapter;

import java.util.ArrayList;

public class AccountDetailActivity extends DrabenoActivity implements View.OnClickListener {
    private AccountDetailActivity activity=this;

    //返回按钮
    private Button backButton;
    private Button rightButton;

    //内容区域
    private LinearLayout contentLayout;
    MyListView listView;
    private IncomeAdapter adapter;
    /**
     * Last page requested, 1-based; pageSize is both sent to the server and used to guess whether
     * another page exists.
     */
    int page = 1;
    int pageSize = 20;
    private void initViews() {
        rightButton = (Button) activity.findViewById(R.id.btn_more);
        rightButton.setVisibility(View.GONE);

        backButton = (Button) activity.findViewById(R.id.btn_back);
        backButton.setBackgroundResource(R.drawable.btn_layout_bg_left);
        backButton.setOnClickListener(this);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText("账户明细");
        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.VISIBLE);

        listView = (MyListView) findViewById(R.id.index_list);
        adapter = new IncomeAdapter(7,activity);
        listView.setAdapter(adapter);
        // The footer starts in state 2 until the first load decides it.
        listView.setFooterStatus(2);

        listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }
        });

       listView.setOnMoreListener(new com.drabeno.widget.MyListView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request is sent, and a failed load rolls it back
                // so that retrying load-more requests the same page again.
                page+=1;
                listView.setFooterStatus(0);
                loadData();
            }

            @Override
            public void onListScroll(int i, int i1, int i2, int i3) {

            }
        });
        DrabenoAlertDialog.loadDialog(this);
      loadData();
    }

    /**
     * For example, if loading page 3 fails, page drops to 2, and the next load-more asks for 3
     * again. Page 1 is never rolled back below 1. The footer is set back to 1 so that load-more
     * can be retried, and only code "-1" shows a toast.
     */
    final void onRequestError(final String code, final String message) {
        if (page > 1) page -= 1;
        listView.onRefreshComplete();
        listView.setFooterStatus(1);
        if (code.equals("-1"))
            activity.Toast(message);
        DrabenoAlertDialog.closeDialog();
    }

    /**
     * On page 1 the old rows are cleared only when the new list is not empty, so a refresh that
     * returns nothing keeps the previous rows. A full page, for example 20 of 20, keeps footer
     * state 1, meaning more may follow; a short page, for example 7, sets -1. The else-if test is
     * always true when it is reached.
     */
    final void onDataLoaded(final ArrayList<DrabenoEntity_I> list) {
        final int size = list.size();
        if (page == 1) { //首次加载或刷新
            if (size > 0) adapter.clearItems();
            listView.onRefreshComplete();
        }
        // 是否有下一页
        if (size >= pageSize) listView.setFooterStatus(1);
            // 判断没有下一页
        else if (size < pageSize) {
            listView.setFooterStatus(-1);
        }
        // New rows are appended after the optional clear above, so on later pages they extend the
        // list.
        adapter.addItems(list, false);
        DrabenoAlertDialog.closeDialog();
    }

   final void loadData(){
        AccountManager.getInstance().getAccountDetails(page, pageSize, new DrabenoManager_I.OnAsynGetListListener() {
            @Override
            public void OnAsynRequestFail(String code, String message) {
                onRequestError(code, message);
            }

            @Override
            public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
                onDataLoaded(list);
            }
        });
    }
    @Override
    public void onClick(View v) {
          // Only the back button is handled; its listener is this activity.
          switch (v.getId()) {
              case R.id.btn_back:
                  this.finish();
                  break;
              default:
                  break;
          }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountdetail);
        initViews();
    }
}
