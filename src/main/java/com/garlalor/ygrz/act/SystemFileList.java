/*
 * Lets the user browse external storage and pick a file, then returns its path to the caller. root
 * holds the current path and is shared by the list loader, the item click handler and goBack.
 * Tapping a folder extends root and reloads the list, the up button trims root's last segment, and
 * tapping a file returns root as the filePath extra with result code 1. On start, if the QQ or
 * WeChat receive folders exist, shortcut entries are shown in place of the storage listing.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.SysFileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取系统文件列表
 */
public class SystemFileList extends BaseAction implements View.OnClickListener{
	ImageView img_back;
	ListView lv_filelist;
	SysFileListAdapter fileListAdapter;
	TextView tv_up_set;
	String root="";
	/**
	 * Backs the adapter. Each entry is a map with fileName and a type of "0" for a folder or "1"
	 * for a file.
	 */
	ArrayList<Map> list=new ArrayList<Map>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_file_list);
		initSystemBar(this);
		// LoadView must run first so that fileListAdapter exists before initDirectory or LoadData
		// notifies it.
		LoadView();
		root=getSDPath();
		if(!initDirectory()){
			LoadData(root);
		}
	}
	/**
	 * 判断是否存在QQ目录和微信目录，如果存在，则显示
	 */
	private boolean initDirectory(){
		// Returns true when at least one shortcut was added, and onCreate then skips the plain
		// listing. The system entry is added only together with a shortcut.
		boolean flag=false;
		String QQpath=root+"/tencent/QQfile_recv";
		String Weixinpath=root+"/tencent/MicroMsg/Download";
		File qfile=new File(QQpath);
		if(qfile.exists()){
			flag=true;
		}
		File wfile=new File(Weixinpath);
		if(wfile.exists()){
			flag=true;
		}
		if(flag){
			if(qfile.exists()){
				Map map=new HashMap();
				map.put("type", "0");
				map.put("fileName", "QQ目录");
				list.add(map);
			}
			if(wfile.exists()){
				Map map=new HashMap();
				map.put("type", "0");
				map.put("fileName", "微信目录");
				list.add(map);
			}
			Map map=new HashMap();
			map.put("type", "0");
			map.put("fileName", "系统目录");
			list.add(map);
			fileListAdapter.notifyDataSetChanged();
		}
		return flag;
	}
	/**
	 * Rebuilds the list for one path: folders first, then files, each group in listFiles order. If
	 * listFiles returns null, for example for an unreadable folder, the list ends up empty. A path
	 * that is not a directory produces one file entry with its name.
	 */
	private void LoadData(String root){
		File file=new File(root);
		list.clear();
		File[] files=null;
		if(file.isDirectory()){
			files=file.listFiles();
			if(files!=null){
				//先放文件夹
				for(int i=0;i<files.length;i++){
					File f=files[i];
					if(f.isDirectory()){
						Map map=new HashMap();
						map.put("type", "0");
						map.put("fileName", f.getName());
						list.add(map);
					}
				}
				for(int i=0;i<files.length;i++){
					File f=files[i];
					if(!f.isDirectory()){
						Map map=new HashMap();
						map.put("type", "1");
						map.put("fileName", f.getName());
						list.add(map);
					}
				}
			}
		}else{
			Map map=new HashMap();
			map.put("type", "1");
			map.put("fileName", file.getName());
			list.add(map);
		}
		fileListAdapter.notifyDataSetChanged();
	}
	/**
	 * Uses the external storage directory when it is mounted, and the fixed path /sdcard
	 * otherwise.
	 */
	public   String getSDPath(){ 
		  boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		    if   (sdCardExist)   
		    {                               
		      return Environment.getExternalStorageDirectory().toString();
		    }   
		    else  
		    {
		    	return "/sdcard";
		    }
	} 
	private void LoadView(){
		img_back=(ImageView)findViewById(R.id.img_back);
		tv_up_set=(TextView)findViewById(R.id.tv_up_set);
		lv_filelist=(ListView)findViewById(R.id.lv_filelist);
		fileListAdapter=new SysFileListAdapter(context, list);
		lv_filelist.setAdapter(fileListAdapter);
		lv_filelist.setOnItemClickListener(listener); 
		img_back.setOnClickListener(this);
		tv_up_set.setOnClickListener(this);
	}
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The system entry leaves root unchanged, so the storage root is listed. Any other
			// name is appended: root /sdcard plus the folder Download gives /sdcard/Download.
			if(list.get(arg2).get("fileName").equals("QQ目录")){
				root+="/tencent/QQfile_recv";
			}else if(list.get(arg2).get("fileName").equals("微信目录")){
				root+="/tencent/MicroMsg/Download";
			}else if(!list.get(arg2).get("fileName").equals("系统目录")){
				root+="/"+list.get(arg2).get("fileName");
			}
			File file=new File(root);
			// Any path that is not a directory is treated as the chosen file, including a path
			// that does not exist.
			if(!file.isDirectory()){
				Intent data=new Intent();
				data.putExtra("filePath", root);
				setResult(1, data);
				finish();
			}else{
				LoadData(root);
			}
		}
	};
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_up_set:
			goBack();
			break;
		}
	}
	private void goBack(){
		// If the only slash is at index 0, as in /sdcard, there is no parent to list and an alert
		// is shown. Otherwise /storage/emulated/0 becomes /storage/emulated and that folder is
		// listed.
		if(root.lastIndexOf("/") ==0){
			AlertMsgL("已经是根目录");
		}else{
			root=root.substring(0, root.lastIndexOf("/"));
			LoadData(root);
		}
	}
	
}
