/*
 * Shows a pull-to-refresh list of the funds the current user has viewed, fetched page by page from
 * URL_MY_VIEW_FUND_LIST. The field item is the paging cursor. The value "0" requests the first
 * page and clears the list when the reply arrives, while a pull-up sends the logid of the last row
 * to fetch the next page. The search handler parses each reply into row maps in list and turns
 * pull-up on or off according to the page size. Tapping a row opens MoneyDetialZQ with that row's
 * id.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.NewMoneyAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookMoneyActivity extends BaseAction implements View.OnClickListener {

    ListView lv_search_list;
    ImageView img_back;
    TextView tv_title;

    NewMoneyAdapter adapter;
    /**
     * Rows shown by the adapter, each a map with the keys id, logid, category, date, photo and
     * name, filled by the search handler.
     */
    ArrayList<Map> list = new ArrayList<Map>();

    private PullToRefreshListView refreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.search_list);
        LoadView();
        LoadData();
    }

    private void LoadView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
            ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
        }
        img_back = (ImageView) findViewById(R.id.img_back);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_search_list);

        // Only pull-down is enabled until a reply brings a full page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts from the first page, and the search handler clears
                        // list because item is "0".
                        item = "0";
                        LoadData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The cursor is the logid of the last loaded row. On an empty list,
                        // list.get(-1) throws and the catch skips the load.
                        try {
                            item = list.get(list.size() - 1).get("logid")
                                    .toString();
                            LoadData();
                        } catch (Exception e) {
                        }
                    }

                });
        lv_search_list = refreshListView.getRefreshableView();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我查看的资金");
        adapter = new NewMoneyAdapter(context, list);
        lv_search_list.setAdapter(adapter);
        lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions here are offset by one from list indices, so position 1 opens list row
                // 0.
                Map map = list.get(position - 1);
                String id1 = "" + map.get("id");

                Intent intent = new Intent(LookMoneyActivity.this,
                        MoneyDetialZQ.class);
                intent.putExtra("id", Integer.parseInt(id1));
                startActivity(intent);

            }
        });

        img_back.setOnClickListener(this);
    }


    /**
     * Set by DelCollection before the request goes out, so that delHandler knows which row to
     * remove; only msg.what 0 removes it.
     */
    int del_index = 0;

    Handler delHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {

                    list.remove(del_index);
                    adapter.notifyDataSetChanged();
                    AlertMsgS("删除成功");
                }
                break;
            }
        }

        ;
    };

    protected void DelCollection(int position) {

        del_index = position;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", list.get(position).get("id")
                .toString()));
        params.add(new BasicNameValuePair("type", "2"));

        NetFactory.instance().commonHttpCilent(delHandler, context,
                Config.URL_DELETE_COLLECT, params);

    }

    /**
     * Converts density-independent pixels with the display metrics; at a density of 2.0, dp2px(10)
     * returns 20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Paging cursor sent as "item"; "0" means the first page.
     */
    String item = "0";

    private void LoadData() {
        // This local list holds the request parameters and hides the row field of the same name.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("item", item));

        NetFactory.instance().commonHttpCilent(search, context,
                Config.URL_MY_VIEW_FUND_LIST, list);
    }

    Handler search = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Stops the refresh indicator for every reply, whether or not it succeeded.
            refreshListView.onRefreshComplete();

            switch (msg.what) {
                case 0: {
                    // A first-page reply replaces the rows; a later page is appended to them.
                    if (item.equals("0")) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }

                    Map map = (Map) msg.obj;
                    String result = "" + map.get("result");

                    try {
                        JSONObject jo = new JSONObject(result);

                        // Rows are parsed only when "pageitem" is above zero. "item" holds the
                        // rows as a JSON array in string form.
                        int count = jo.optInt("pageitem");
                        if (count > 0) {
                            SimpleDateFormat sdf1 = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd");

                            String itemStr = jo.getString("item");

                            JSONArray ja = new JSONArray(itemStr);

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo1 = ja.getJSONObject(i);

                                Map row = new HashMap<String, String>();
                                row.put("id", jo1.optString("id"));
                                row.put("logid", jo1.optString("logid"));
                                row.put("category", jo1.optString("category"));

                                // A date in "yyyy-MM-dd HH:mm:ss" form is cut to "yyyy-MM-dd"; one
                                // that fails to parse is kept as received.
                                String date = jo1.optString("date");
                                try {
                                    date = sdf.format(sdf1.parse(date));
                                } catch (ParseException e) {

                                }

                                row.put("date", date);
                                row.put("photo", jo1.optString("photo"));
                                row.put("name", jo1.optString("name"));

                                list.add(row);
                            }

                            // A page of fewer than 15 rows is taken as the last one, so pull-up is
                            // turned off, and a page of 15 or more enables both directions. A
                            // reply whose pageitem is 0 skips this block and leaves the mode as it
                            // was.
                            if (ja.length() < 15) {
                                refreshListView
                                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                refreshListView
                                        .setMode(PullToRefreshBase.Mode.BOTH);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {

                    }
                }
                break;
            }

        }

        ;
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            this.finish();
        }
    }
}
