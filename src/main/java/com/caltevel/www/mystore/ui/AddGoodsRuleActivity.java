/*
 * Lets the user edit the price rules of a goods item and returns them to the calling screen.
 * onCreate reads a rebate flag and an optional GoodsInfo from the intent, then initViews builds
 * one row per existing rule when there is more than one, or else a single empty row. Every row is
 * inflated from the same layout, tagged with a running number, and kept both in the container and
 * in ruleViews. Confirming checks every row, gathers name, original price, price, stock and
 * optional rebate into parallel lists, and returns each as a List.toString() string with
 * RESULT_OK. Delete buttons remove their row by matching tag but keep at least one row.
 */
package com.caltevel.www.mystore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;
import com.caltevel.www.entity.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加商品规格<br/>
 */
public class AddGoodsRuleActivity extends DrabenoActivity implements
		OnClickListener {

	private Button addButton;
	private TextView titleView;

	// 规格列表
	private LinearLayout rulesContainer;
	private TextView addRuleView;

	private Button confirmButton;
	/**
	 * Read from the "isFandian" extra; it shows or hides the rebate field in each row and decides
	 * whether rebates are checked and returned.
	 */
	private boolean hasProportion;

	/**
	 * Null when the caller passes no "goodsInfo" extra; it is only read while building the first
	 * rows.
	 */
	private GoodsInfo goodsInfo;

	// 当前商品规格数
	private int ruleCount = 0;

	/**
	 * Holds the rows in the same order as rulesContainer's children, so a position found here also
	 * removes the matching child view.
	 */
	private ArrayList<View> ruleViews = new ArrayList<View>();

	/**
	 * Parallel lists rebuilt on each confirm; element i of each list comes from row i of the
	 * container.
	 */
	private List<String> originalPrices = new ArrayList<String>();
	private List<String> priceNames = new ArrayList<String>();
	private List<String> stocks = new ArrayList<String>();
	private List<String> priceValues = new ArrayList<String>();
	private List<String> proportions = new ArrayList<String>();

	/**
	 * 参数列表的填充
	 * 
	 * @param index
	 */
	private void addRuleView(int index) {
		// index selects the entry from goodsInfo's lists: price_name, price_value, price_stock
		// and, with rebate on, proportion must each have an element at index, while price_original
		// is checked first and may be shorter.
		View rulesView = LayoutInflater.from(this).inflate(
				R.layout.layout_goods_rule_item, null);
		// 设置是否有返点
		if (hasProportion) {
			rulesView.findViewById(R.id.et_bindProportion).setVisibility(
					View.VISIBLE);
			((EditText) rulesView.findViewById(R.id.et_bindProportion))
					.setText(goodsInfo.proportion.get(index) + "");
		} else {
			rulesView.findViewById(R.id.et_bindProportion).setVisibility(
					View.INVISIBLE);
		}
		// 首行的删除按钮隐藏
		if (ruleCount == 0) {
			rulesView.findViewById(R.id.tv_ruleDelete).setVisibility(
					View.INVISIBLE);
		}
		// The tag comes from ruleCount, not index, and ruleCount only grows, so tags are never
		// reused: with rows 0, 1, 2, deleting 1 and adding a row gives tag 3.
		setupRuleView(rulesView, ruleCount);

		rulesContainer.addView(rulesView);
		ruleViews.add(rulesView);
		ruleCount++;

		((EditText) rulesView.findViewById(R.id.et_ruleName))
				.setText(goodsInfo.price_name.get(index));
		if (goodsInfo.price_original != null
				&& goodsInfo.price_original.size() > index) {
			((EditText) rulesView.findViewById(R.id.et_price)).setText(goodsInfo.price_original.get(
							index) + "");
		}
		((EditText) rulesView.findViewById(R.id.et_ruleMoney)).setText(goodsInfo.price_value.get(
						index) + "");
		((EditText) rulesView.findViewById(R.id.et_stock)).setText(goodsInfo.price_stock.get(
						index) + "");
	}

	/**
	 * 商品规格条目内容的初始化
	 * 
	 * @param rulesView
	 * @param index
	 */
	private void setupRuleView(View rulesView, int index) {
		// 为每一个条目设置tag,以便获取某一个条目
		rulesView.setTag(index);
		// The row's tag is the Integer number, while the delete button's tag is "delete" plus that
		// number; onClick matches the two by their string forms.
		rulesView.findViewById(R.id.tv_ruleDelete).setTag("delete" + index);
		rulesView.findViewById(R.id.tv_ruleDelete).setOnClickListener(this);
	}

	private void initViews() {
		findViewById(R.id.iv_load).setVisibility(View.GONE);

		addButton = (Button) findViewById(R.id.btn_goback);
		titleView = (TextView) findViewById(R.id.titleview);
		titleView.setText("添加规格");
		addButton.setBackgroundResource(R.drawable.go_back);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rulesContainer = (LinearLayout) findViewById(R.id.ll_rulesContainer);
		// With one name or none, or no goodsInfo, the existing values are not shown and a single
		// empty row is added instead.
		if (goodsInfo != null && goodsInfo.price_name.size() > 1) {
			for (int i = 0; i < goodsInfo.price_name.size(); i++) {
				addRuleView(i);
			}
		} else
			addEmptyRule();
		// These views get their listeners in setListeners, which onCreate calls after initViews.
		addRuleView = (TextView) findViewById(R.id.tv_addRule);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
	}

	public void setListeners() {
		addRuleView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void addEmptyRule() {
		View rulesView = LayoutInflater.from(this).inflate(
				R.layout.layout_goods_rule_item, null);
		// 设置是否有返点
		if (hasProportion) {
			rulesView.findViewById(R.id.et_bindProportion).setVisibility(
					View.VISIBLE);
		} else {
			rulesView.findViewById(R.id.et_bindProportion).setVisibility(
					View.INVISIBLE);
		}
		// 首行的删除按钮隐藏
		if (ruleCount == 0) {
			rulesView.findViewById(R.id.tv_ruleDelete).setVisibility(
					View.INVISIBLE);
		}
		setupRuleView(rulesView, ruleCount);

		rulesContainer.addView(rulesView);
		ruleViews.add(rulesView);
		ruleCount++;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addRule:
			addEmptyRule();
			break;
		case R.id.btn_confirm:
			// Counts the rows shown now, so deleted rows are not read.
			int count = rulesContainer.getChildCount();
			View child;
			// 规格名称
			EditText nameEditText;
			// 原价
			EditText originalPriceEditText;
			// 价格
			EditText moneyEditText;
			// 库存
			EditText stockEditText;
			// 返点比例
			EditText proportionEditText;

			// 清除上次未完成提交留下的数据
			originalPrices.clear();
			priceNames.clear();
			stocks.clear();
			priceValues.clear();
			proportions.clear();

			for (int i = 0; i < count; i++) {
				child = rulesContainer.getChildAt(i);
				nameEditText = (EditText) child.findViewById(R.id.et_ruleName);
				originalPriceEditText = (EditText) child.findViewById(R.id.et_price);
				moneyEditText = (EditText) child.findViewById(R.id.et_ruleMoney);
				stockEditText = (EditText) child.findViewById(R.id.et_stock);
				proportionEditText = (EditText) child
						.findViewById(R.id.et_bindProportion);
				String name = nameEditText.getText().toString().trim();
				String originalPrice = originalPriceEditText.getText().toString().trim();
				String money = moneyEditText.getText().toString().trim();
				String stock = stockEditText.getText().toString().trim();
				// ----- 信息的检测
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(originalPrice)
						|| TextUtils.isEmpty(money) || TextUtils.isEmpty(stock)) {
					Toast("请正确填写规格数据");
					return;
				} 
					// The rebate field is only required when the rebate flag is on; any empty
					// field stops the whole submit with a toast and returns nothing.
					if (hasProportion
							&& TextUtils.isEmpty(proportionEditText.getText()
									.toString().trim())) {
						Toast("请输入返点金额");
						return;
					} else {
						originalPrices.add(originalPrice);
						// Names are wrapped in double quotes so that priceNames.toString() gives
						// ["Red", "Blue"], while the other lists stay unquoted, such as [10, 20].
						if (!name.startsWith("\""))
							name = "\"" + name;
						if (!name.endsWith("\""))
							name += "\"";
						priceNames.add(name);
						stocks.add(stock);
						priceValues.add(money);
						if (hasProportion)
							proportions.add(proportionEditText.getText()
									.toString().trim());
					}

			}
			// 向商品详情传值
			Intent intent = new Intent();
			intent.putExtra("price_name", priceNames.toString());
			intent.putExtra("price_original", originalPrices.toString());
			intent.putExtra("price_stock", stocks.toString());
			intent.putExtra("price_value", priceValues.toString());
			if (hasProportion)
				intent.putExtra("proportion", proportions.toString());
			// The caller receives RESULT_OK with the four or five list strings as extras.
			AddGoodsRuleActivity.this.setResult(RESULT_OK, intent);
			AddGoodsRuleActivity.this.finish();
			break;
		default:
			break;
		}
		// 删除规格
		if (v.getTag() != null) {
			String tag = v.getTag().toString().trim();
			if (tag.startsWith("delete")) {
				// The last remaining row cannot be deleted.
				if (ruleViews.size() == 1)
					return;
				// substring(6) drops the "delete" prefix: "delete3" gives 3.
				int count = Integer.parseInt(tag.substring(6));
				// The row is looked up by its tag, because positions shift after earlier
				// deletions; the same position is removed from ruleViews and from the container.
				for (int i = 0; i < ruleViews.size(); i++) {
					if (ruleViews.get(i).getTag().toString()
							.equals(String.valueOf(count))) {
						ruleViews.remove(i);
						rulesContainer.removeViewAt(i);
						return;
					}
				}

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_rule);
		Intent intent = getIntent();
		hasProportion = intent.getBooleanExtra("isFandian", false);
		goodsInfo = (GoodsInfo) intent.getSerializableExtra("goodsInfo");
		initViews();
		setListeners();
	}
}
