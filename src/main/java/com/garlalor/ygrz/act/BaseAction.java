package com.garlalor.ygrz.act;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Base of the app's screens. context is set in its declaration, so subclass field initialisers
 * can already use it.
 */
public class BaseAction extends Activity {

	protected Context context = this;

	/**
	 * Shows a long toast.
	 */
	public void AlertMsgL(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a short toast.
	 */
	public void AlertMsgS(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * From API 19 on, makes the status bar translucent so the window draws under it. The screens
	 * then pad their root view by SysUtils.getStatusHeight.
	 */
	public static void initSystemBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
