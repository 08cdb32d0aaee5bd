package com.garlalor.ygrz.act;

import com.garlalor.ygrz.R;

/**
 * 我的 tab for the fund side (user type 3 资金方): the same panel as MySelfPanel1 with the fund
 * side's screens. Fund drafts are DraftActMore with "type" 1.
 */
public class MySelfPanel2 extends MySelfPanel1 {
	{
		layout = R.layout.myself2;
		rows = new int[] { R.id.rl_head, R.id.rl_publish, R.id.rl_draft, R.id.rl_my_publish, R.id.rl_book, R.id.rl_take,
				R.id.rl_collect, R.id.rl_look, R.id.rl_money_detial, R.id.rl_setting };
		acts = new Class[] { ModifyUserInfo.class, PublishMoney.class, DraftActMore.class, MyMoneyActivity.class,
				BookProjectActivity.class, TakeProjectActivity.class, MyCollectProjectList.class, LookProjectActivity.class,
				MyMoneyDetialActivity.class, SettingActivity.class };
		types = new int[] { 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 };
	}
}
