package com.garlalor.ygrz.adapter;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of MyMoneyActivity: the same row and status control as MyPublishProjectAdapter, with the
 * fund categories.
 */
public class MyPublishMoneyAdapter extends MyPublishProjectAdapter {

	public MyPublishMoneyAdapter(Context context, ArrayList<Map> list, Handler exec) {
		super(context, list, exec);
	}

	/** 资金类别 */
	@Override
	String categoryName(String category) {
		if (category.equals("1")) {
			return "债权";
		} else if (category.equals("2")) {
			return "股权";
		}
		return "资产收购";
	}
}
