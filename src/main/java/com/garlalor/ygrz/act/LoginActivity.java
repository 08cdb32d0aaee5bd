/*
 * Lets a user sign in either with a typed user name and password or through a third-party account
 * on one of three social platforms, and records the login in the shared AppCfg._instance. A
 * password login runs Login, then the URL_LOGIN_USER request, then the login handler. On success
 * that handler stores the user, the typed credentials and login type "1", then opens MainActivity.
 * A third-party login runs login(platform), umAuthListener, dataListener, regAndLogin, the
 * URL_THIRD_REQUEST_TOKEN request and the third_login handler, with currentType carrying the
 * platform between the callbacks. Both handlers set MainActivity.userStateChange and close this
 * screen on success.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseAction implements View.OnClickListener {

    public EditText et_name;
    public EditText et_password;
    public Button btn_login;
    public Button btn_register;
    public Button btn_forgetpwd;
    private ImageView img_back;

    /**
     * Clickable rows for the three third-party logins; onClick maps each one to its SHARE_MEDIA
     * constant.
     */
    RelativeLayout rl_wechat, rl_qq, rl_weibo;

    /**
     * Social service obtained under the "com.umeng.login" descriptor; it drives both the
     * authorization step and the profile fetch.
     */
    UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.login");

    /**
     * Platform of the authorization that last completed. umAuthListener.onComplete sets it and
     * dataListener.onComplete reads it, because the data callback receives no platform of its own.
     * It stays null until an authorization completes.
     */
    SHARE_MEDIA currentType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before LoadView, which pre-fills the name and password fields from
        // AppCfg._instance.
        AppCfg._instance.getParameters(context);
        setContentView(R.layout.login);
        initSystemBar(this);
        LoadView();
    }

    private void LoadView() {

        // From KitKat on, a top padding equal to the status bar height keeps the layout content
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
            ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
        }
        et_name = (EditText) findViewById(R.id.et_name);
        img_back = (ImageView) findViewById(R.id.img_back);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_forgetpwd = (Button) findViewById(R.id.btn_forgetpwd);

        // Pre-fills the credentials that the login handler saves after a successful password
        // login.
        et_name.setText(AppCfg._instance.userName);
        et_password.setText(AppCfg._instance.password);

        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        rl_weibo = (RelativeLayout) findViewById(R.id.rl_weibo);

        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_forgetpwd.setOnClickListener(this);
        img_back.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_qq.setOnClickListener(this);
        rl_weibo.setOnClickListener(this);
    }

    /**
     * Dispatches on the view id. The login button validates the fields and posts them, register
     * and forgot-password open their own screens, the three platform rows start a third-party
     * login, and the back image closes this screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            Login();
        } else if (v.getId() == R.id.btn_register) {
            Intent intent = new Intent(context, RegisterActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_forgetpwd) {
            Intent intent = new Intent(context, ForgetPasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_wechat) {
            login(SHARE_MEDIA.WEIXIN);
        } else if (v.getId() == R.id.rl_qq) {
            login(SHARE_MEDIA.QQ);
        } else if (v.getId() == R.id.rl_weibo) {
            login(SHARE_MEDIA.SINA);
        } else if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * 调用第三方登录
     */
    private void login(SHARE_MEDIA platform) {
        // Starts authorization. The result arrives asynchronously in umAuthListener, so nothing
        // here waits for it.
        mController.doOauthVerify(context, platform, umAuthListener);
    }

    private SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {
        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            AlertMsgS("发生了错误");
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            currentType = platform;
            mController.getPlatformInfo(context, platform, dataListener);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    SocializeListeners.UMDataListener dataListener = new SocializeListeners.UMDataListener() {
        @Override
        public void onStart() {
            AlertMsgS("正在获取第三方用户信息");
        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            // Only a status of 200 with a non-null map goes on; any other result is dropped
            // without a message. The loop prints every profile entry to standard output as one
            // "key=value——" line before the map is handed to regAndLogin.
            if (status == 200 && info != null) {
                StringBuilder sb = new StringBuilder();
                Set<String> keys = info.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    sb.append(key + "=" + info.get(key).toString() + "——");
                }
                System.out.println("(************************)");
                System.out.println(sb.toString());
                regAndLogin(currentType, info);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注册&登录
     */
    public void regAndLogin(SHARE_MEDIA platform,
                            Map<String, Object> data) {
        // Maps the platform to the server's type code and reads that platform's own keys. Weibo
        // gives "uid", "screen_name" and "profile_image_url" with type "3". QQ gives "openid" and
        // the same name keys with type "2". WeChat gives "openid", "nickname" and "headimgurl"
        // with type "1". For any other platform, uid, nickname and photo stay empty and type stays
        // "1".
        String type = "1", uid = "", nickName = "", photo = "";

        if (platform.equals(SHARE_MEDIA.SINA)) {
            type = "3";
            uid = data.get("uid").toString();
            try {
                // Appending "" turns a missing value into the text "null" instead of throwing,
                // whereas uid is read with toString and so needs its key present.
                nickName = data.get("screen_name") + "";
                photo = data.get("profile_image_url") + "";
            } catch (Exception e) {
            }
        } else if (platform.equals(SHARE_MEDIA.QQ)) {
            uid = data.get("openid").toString();
            try {
                nickName = data.get("screen_name") + "";
                photo = data.get("profile_image_url") + "";
            } catch (Exception e) {
            }
            type = "2";
        } else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
            uid = data.get("openid").toString();
            try {
                nickName = data.get("nickname") + "";
                photo = data.get("headimgurl") + "";
            } catch (Exception e) {
            }
            type = "1";
        }

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("nickname", nickName));
        list.add(new BasicNameValuePair("photo", photo));

        // The reply is delivered to third_login; this call does not wait for it.
        NetFactory.instance().commonHttpCilent(third_login, context,
                Config.URL_THIRD_REQUEST_TOKEN, list);

        // These values are written and saved right after the request is sent, before any reply, so
        // they persist whatever the server answers. LoginType "2" marks a third-party login,
        // against "1" for a password login.
        AppCfg._instance.LoginType = "2";
        AppCfg._instance.ThirdToken = uid;
        AppCfg._instance.ThirdType = type;
        AppCfg._instance.save();
    }

    /**
     * Handles the third-party login reply by msg.what: 101 reports a timeout, 0 is success and 1
     * carries a server status. On success it only finishes this screen and opens no other.
     */
    Handler third_login = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    AlertMsgL("登录超时");
                    break;
                case 0: {
                    Map map = (Map) msg.obj;
                    // The result is URL-decoded as UTF-8 before JSON parsing. Any decode, parse or
                    // init failure is swallowed, and the user state is still flagged as changed,
                    // saved, and the screen closed.
                    String s = "" + map.get("result");

                    try {
                        String result = URLDecoder.decode(s, "utf-8");
                        JSONObject jo = new JSONObject(result);

                        UserBean user = new UserBean();
                        user.init(jo);
                        AppCfg._instance.setCurrentUser(user);

                    } catch (Exception e) {
                    }

                    MainActivity.userStateChange = true;
                    AppCfg._instance.save();
                    finish();
                }
                break;
                case 1: {

                    Map map = (Map) msg.obj;
                    // "-200" means a wrong password and "-300" an unknown user; any other status
                    // shows nothing and leaves the screen open.
                    String status = map.get("status").toString();
                    if (status.equals("-200")) {
                        // 密码错
                        AlertMsgL("密码错误");

                    } else if (status.equals("-300")) {
                        // 用户不存在
                        AlertMsgL("用户不存在");
                        return;
                    }
                }
                break;
            }
        }

        ;
    };

    /**
     * Handles the password login reply with the same msg.what codes and status values as
     * third_login.
     */
    Handler login = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    AlertMsgL("登录超时");
                    break;
                case 0: {
                    Map map = (Map) msg.obj;
                    String s = "" + map.get("result");

                    try {
                        String result = URLDecoder.decode(s, "utf-8");
                        JSONObject jo = new JSONObject(result);

                        UserBean user = new UserBean();
                        user.init(jo);
                        AppCfg._instance.setCurrentUser(user);

                    } catch (Exception e) {
                    }

                    MainActivity.userStateChange = true;
                    // The stored credentials are read back from the fields when the reply arrives,
                    // not taken from the values that were sent.
                    AppCfg._instance.userName = et_name.getText().toString();
                    AppCfg._instance.password = et_password.getText().toString();
                    AppCfg._instance.LoginType = "1";

                    AppCfg._instance.save();
                    AppCfg._instance.save();

                    // Opens MainActivity before finishing, whereas the third-party path only
                    // finishes.
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);

                    finish();
                }
                break;
                case 1: {

                    Map map = (Map) msg.obj;
                    String status = map.get("status").toString();
                    if (status.equals("-200")) {
                        // 密码错
                        AlertMsgL("密码错误");

                    } else if (status.equals("-300")) {
                        // 用户不存在
                        AlertMsgL("用户不存在");
                        return;
                    }
                }
                break;
            }
        }

        ;
    };

    /**
     * Checks the name before the password and focuses the first empty field; a request is sent
     * only when both are non-empty. A field holding only spaces counts as filled. "identify" is
     * always sent empty.
     */
    public void Login() {
        String userName = et_name.getText().toString();
        String passWord = et_password.getText().toString();

        if (userName.equals("")) {
            AlertMsgS("请输入用户名");
            et_name.requestFocus();
        } else if (passWord.equals("")) {
            AlertMsgS("请输入用户密码");
            et_password.requestFocus();
        } else {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("username", userName));
            list.add(new BasicNameValuePair("password", passWord));
            list.add(new BasicNameValuePair("identify", ""));

            NetFactory.instance().commonHttpCilent(login, context,
                    Config.URL_LOGIN_USER, list);
        }
    }
}
