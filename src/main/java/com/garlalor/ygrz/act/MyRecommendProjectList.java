/*
 * Lists recommended-project rows, each with its attached files, in a pull-to-refresh list that is
 * filled page by page. LoadView builds the list and sets url, then LoadData posts item to url, and
 * the replies go to recommendProjList. That handler turns each item into a row map whose nested
 * files array becomes a list of maps. It appends or replaces rows in list and sets whether pull-up
 * is allowed. Pull-down resets the cursor to "0" and pull-up uses the last row's id.
 */
package com.garlalor.ygrz.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.MyRecommendProjAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecommendProjectList extends BaseAction implements View.OnClickListener {

    private ImageView img_back;
    private ListView lv_collectproj;
    private TextView tv_title;
    private MyRecommendProjAdapter projAdapter;
    /**
     * Row maps shared with projAdapter and changed in place.
     */
    private ArrayList<Map> list = new ArrayList<Map>();
    /**
     * Stays empty until LoadView sets it, which is why onCreate calls LoadView before LoadData.
     */
    private String url = "";
    private PullToRefreshListView refreshListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recommend_project_list);
        initSystemBar(this);
        LoadView();
        LoadData();
    }
    
    
    /**
     * Paging cursor: "0" loads the first page and makes the handler clear list.
     */
    String item = "0";
    private void LoadData() {
          List<NameValuePair> list = new ArrayList<NameValuePair>();
          list.add(new BasicNameValuePair("item", item));
          NetFactory.instance().commonHttpCilent(recommendProjList, context, url, list);
    }

    private void LoadView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
            ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
        }
        
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_collectproj);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        item = "0";
                        LoadData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        try{
                             // The last row's id becomes the cursor. With an empty list get(-1)
                             // throws, and the catch swallows it without sending a request.
                             item = list.get(list.size() - 1).get("id").toString();
                             LoadData();
                        }catch(Exception ex){
                            
                        }
                    }

                });
        
        
        
        lv_collectproj = refreshListView.getRefreshableView();
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        projAdapter = new MyRecommendProjAdapter(context, list);
        lv_collectproj.setAdapter(projAdapter);
        lv_collectproj.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                
            }
            
        });
        getIntent().getIntExtra("type", -1);
        tv_title.setText("我自荐的项目");
        // Set once the views are ready and before the first LoadData call.
        url = Config.URL_GET_RECOMMENDPROJECT_LIST;
    }

    Handler recommendProjList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshListView.onRefreshComplete();
            switch (msg.what) {
                case 0:
                    // First-page replies replace the rows; other cursors append to them.
                    if(item.equals("0")){
                        list.clear();
                    }
                    Map map = (Map) msg.obj;
                    // toString needs result to be present in the map, unlike the string
                    // concatenation used in the other screens.
                    String result = map.get("result").toString();

                    try {
                        JSONObject jo = new JSONObject(result);
                        int pageitem = jo.optInt("pageitem");
                        if (pageitem > 0) {
                            // optJSONArray returns the parsed array directly, with no second parse
                            // of the text.
                            JSONArray ja_proj = jo.optJSONArray("item");
                            for (int i = 0; i < ja_proj.length(); i++) {
                                JSONObject jo1 = ja_proj.getJSONObject(i);
                                Map row = new HashMap();
                                row.put("id", jo1.optString("id"));
                                String date = jo1.optString("date");
                                row.put("date", date);
                                row.put("content", jo1.optString("content"));
                                row.put("fund_id", jo1.optString("fund_id"));
                                row.put("fund_title", jo1.optString("fund_title"));
                                
                                
                                try{
                                    // optJSONArray gives null when files is missing or is not an
                                    // array. files.length() then throws, and the catch stores null
                                    // for files.
                                    JSONArray files = jo1.optJSONArray("files");
                                    List<Map> filelist = new ArrayList<Map>();
                                    for(int j=0;j<files.length();j++){
                                        JSONObject file = files.getJSONObject(j);
                                        Map mp = new HashMap();
                                        mp.put("id", file.optString("id"));
                                        mp.put("name", file.optString("name"));
                                        mp.put("path", file.optString("path"));
                                        filelist.add(mp);
                                    }
                                    row.put("files", filelist);
                                    // Keeps the raw files text next to the parsed list.
                                    row.put("fileStr",jo1.optString("files"));
                                }catch(Exception ex){
                                    row.put("files", null);
                                }
                                list.add(row);
                            }
                            // Fewer than 15 rows marks the last page, so pull-up is turned off; 15
                            // or more rows turn it on.
                            if(ja_proj.length()<15){
                                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else{
                                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }

                        }

                    } catch (JSONException e) {
                    }
                    // Runs even when pageitem is 0 or parsing fails, so a cleared first page shows
                    // as empty.
                    projAdapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

}
