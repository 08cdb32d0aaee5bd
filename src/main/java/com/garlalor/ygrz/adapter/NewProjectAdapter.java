/*
 * Reuses the fund rows; only the category words differ, swapped in after the parent constructor
 * runs.
 */
package com.garlalor.ygrz.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * 最新项目列表：与资金列表同样的行，类别为项目的类别
 */
public class NewProjectAdapter extends NewMoneyAdapter {

	public NewProjectAdapter(Context context, ArrayList<Map> list) {
		super(context, list);
		categories = new String[] { "债权", "股权", "资产转让", "委托" };
	}
}
