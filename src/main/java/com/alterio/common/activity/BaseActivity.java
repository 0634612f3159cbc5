/*
 * Hosts the Unity player as a base activity. onCreate loads permission lists from resources and,
 * on Android 6.0 and up, requests the missing runtime permissions; startInit runs only once every
 * required one is counted as granted. startInit builds a placeholder GL view, creates the
 * UnityPlayer and checks the network before the auto-update check starts, and StartGame later
 * makes the player the content view and registers a connectivity receiver. Lifecycle and input
 * callbacks are forwarded to the player whenever it exists. The remaining public methods launch
 * camera, birthday and feedback screens, delegate to AutoUpdate or return server-list JSON built
 * from AppConfig properties, while mHandler carries toast, progress-dialog and exit requests.
 */
package com.alterio.common.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alterio.autoupdate.AlertDialog;
import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.ResourceUtil;
import com.alterio.autoupdate.ServerBean;
import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.alterio.common.receiver.ConnectionChangeReceiver;
import com.alterio.feedback.FeedbackActivity;
import com.alterio.feedback.push.PushUtils;
import com.alterio.lovedance.BirthdayActivity;
import com.alterio.photo.activity.CameraActivity;
import com.alterio.util.CommonUtils;
import com.alterio.util.ConstantUtil;
import com.alterio.util.LogUtil;
import com.alterio.util.PermissionUtils;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import alterio.phone.fixed.PhoneFixed;
import alterio.phone.message.PhoneGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's handler-leak warning is suppressed for the anonymous mHandler below, which holds an
 * implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Rebuilt from AppConfig properties on each getServers call.
     */
    private List<ServerBean> serverList;
    private AppConfig appConfig = AppConfig.getInstance();
    protected AutoUpdate au = null;
    /**
     * Text for the next toast; showToast sets it before sending message 3, and mHandler reads it
     * only when that message is handled.
     */
    private String _message = "";

    /**
     * Spinner dialog shown by message 2 and cancelled by message 1 just before the process exits.
     */
    private ProgressDialog xh_pDialog;

    /**
     * Created in startInit and recreated in StartGame only when null; every lifecycle and input
     * callback except dispatchKeyEvent checks it for null first.
     */
    protected UnityPlayer mUnityPlayer;

    protected String verUrl = "";

    protected String platformTag;

    protected String testverurl= "";

    /**
     * Assigned only in initReceiver, which StartGame calls, so onDestroy unregisters it only when
     * it is non-null.
     */
    private ConnectionChangeReceiver mReceiver = null;

    public static boolean isPause = false;

    /**
     * Permissions found ungranted during the current judgePermission pass; cleared at its start
     * and handed to the system request.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Required permissions, keyed by permission name, with a display name from the string resource
     * of the same name as the value; names not in this map are skipped in the result callback.
     */
    private HashMap<String, String> permissions = new HashMap<String, String>();

    /**
     * Optional permissions, added to the request only while the first-check preference has not yet
     * been written.
     */
    private HashMap<String, String> lowPermissions = new HashMap<String, String>();
    /**
     * Must match the case in onRequestPermissionsResult, otherwise results fall to the default
     * branch and startInit is never reached.
     */
    public final int REQUEST_PERMISSION_CODE = 3;
    
    /**
     * Resource names, not permission strings: each names a string array whose elements are
     * permission names.
     */
    public String UNITY_PERMISSION = "common_unity_permission";
    public String COMMON_LOW_PERMISSION = "common_unity_low_permission";
    public String SDK_PERMISSION = "sdk_permission";
    public String LOW_PERMISSION = "low_permission";
    
    /**
     * Subclasses return the SDK implementation class that startInit passes to SDKManager.init.
     */
    public abstract Class<? extends SDKInterface> getSDKInterface();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this precedes
        // super.onCreate and the setContentView in initGLSurfaceView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        ConstantUtil.init(this);
        super.onCreate(savedInstanceState);
        //SDK6.0权限适配
        initPermissions();
        // On 6.0 and up startInit waits for judgePermission or for the permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }else {
            // Below Android 6.0 permissions are granted at install, so pCount is set to the full
            // count and the comparison on the next line always passes, going straight to
            // startInit.
            pCount = getMaxPerssionsCount();
            if (pCount >= getMaxPerssionsCount()) {
                startInit();
            }
        }
    }

    /**
     * Runs once the permission gate passes; it ends with DDLNetworkAndInit, which creates au only
     * when a network is available, so the au-delegating methods depend on this path.
     */
    private void startInit() {
        // AutoUpdate, UnityPlayer and SDKManager each keep a static reference to this activity,
        // set here and below so code outside it can reach the activity.
        AutoUpdate.activity = this;
        verUrl = ConstantUtil.getStringValue("verUrl");
        testverurl = ConstantUtil.getStringValue("testverurl");
        platformTag = ConstantUtil.getStringValue("platformTag");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.initGLSurfaceView();
        UnityPlayer.currentActivity = BaseActivity.this;
        SDKManager.currentActivity = BaseActivity.this;

        this.getWindow().takeSurface(null);
        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        SDKManager.init(getSDKInterface());
        //推送服务初始化
        PushUtils.initPush(this);

        mUnityPlayer = new UnityPlayer(this);
        // Reads the GLES mode from the player's own settings, defaulting to 1 when absent.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode,false);

        DDLNetworkAndInit();
    }

    /**
     * Listens for connectivity broadcasts; called from StartGame, and onDestroy unregisters the
     * receiver.
     */
    private void initReceiver(){
        mReceiver = new ConnectionChangeReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Builds and shows a non-cancelable spinner whose title and text come from string resources;
     * runs when mHandler gets message 2, and message 1 cancels it.
     */
    private void shorProgressBar() {
        xh_pDialog = new ProgressDialog(BaseActivity.this);

        xh_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        xh_pDialog.setTitle(this.getResources().getString(ResourceUtil.getStringId(getApplicationContext(),"ddl_prompt")));
        xh_pDialog.setMessage(this.getResources().getString(ResourceUtil.getStringId(getApplicationContext(),"ddl_fix_prompt")));
        xh_pDialog.setIndeterminate(false);
        xh_pDialog.setCancelable(false);
        xh_pDialog.show();
    }

    //弹出Toast
    public void showToast(String message) {
        // The text travels through a field rather than the Message, so a second call before the
        // handler runs replaces it and both queued toasts show the later text.
        _message = message;
        mHandler.sendEmptyMessage(3);
    }
    //升级资源下载
    public void showDownloadExtraPackage(){
        // au is assigned only in DDLNetworkAndInit when a network is available, so this and the
        // following update helpers need that step to have run first.
        au.showDownloadExtraPackage();
    }
    //是否基础包
    public boolean isBasePackage(){
        return au.isBasePackage();
    }
    //获取额外包大小的提示
    public String getExtraPackageSize(){
        return au.getExtraPackageSize();
    }
    //判断是否需要下载额外资源
    public boolean isDownloadExtraPackage(){
        return au.isDownloadExtraPackage();
    }
    //获取版本信息
    public String getExtraVersion(){
        return au.getExtraVersion();
    }
    //延迟显示修复选项界面
    public void getShowChooseOptions(){
        // Posts to the main looper with a 100 ms delay, so it may be called from any thread;
        // PhoneFixed is given mHandler, whose codes 1 to 3 exit, show progress or toast.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhoneFixed pFixed = new PhoneFixed(BaseActivity.this,mHandler);
                pFixed.showChooseOptions();
            }
        }, 100);
    }

    /**
     * Returns true only when an active network is reported connected; no active network or any
     * exception yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info != null && info.isConnected())
                isAvailable = true;

        } catch(Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    @CalledByU3D
    //调用拍照界面
    public void captureTexture(byte type, String roleId, String savePath) {
        // Starts CameraActivity with only the type, role and save path extras; the overload below
        // adds target sizes.
        LogUtil.d("Unity","==captureTexture old==");
    	Intent intent = new Intent(this,CameraActivity.class);
    	intent.putExtra("type", type);
    	intent.putExtra("roleId", roleId);
    	intent.putExtra("savePath", savePath);
    	startActivity(intent);
    }
    
    @CalledByU3D
    //调用拍照界面
    public void captureTexture(byte type, String roleId, String savePath,int bigWidth,int bigHeight,int smallWidth,int smallHeight) {
        // Same launch as the shorter overload plus large and small width and height extras for
        // CameraActivity.
        LogUtil.d("Unity", "==captureTexture new==" + bigWidth +
                "||" + bigHeight +
                "||" + smallWidth
                + "|" + smallHeight);
    	Intent intent = new Intent(this,CameraActivity.class);
    	intent.putExtra("type", type);
    	intent.putExtra("roleId", roleId);
    	intent.putExtra("savePath", savePath);
    	intent.putExtra("bigWidth", bigWidth);
    	intent.putExtra("bigHeight", bigHeight);
    	intent.putExtra("smallWidth", smallWidth);
    	intent.putExtra("smallHeight", smallHeight);
    	startActivity(intent);
    }

    /**
     * Returns the external storage root when media is mounted, otherwise the empty string.
     */
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取外存目录
        }
        return sdDir == null ? "" : sdDir.toString();
    }

    /**
     * 保存图片到SD卡的DCIM/Camera目录并通知图库
     */
    public String savePhoto(byte[] picture, String name) {
        FileOutputStream outStream = null;
        String url = "";
        try {
            // With storage unmounted the path becomes "/DCIM/Camera/" plus name from the
            // filesystem root; exceptions while opening or writing are logged and the method still
            // returns url.
            File file = new File(getSDPath() + "/DCIM/Camera/" + name);
            outStream = new FileOutputStream(file);
            outStream.write(picture);
            // url is assigned once the picture is written, so a failed write returns "".
            url = file.getAbsolutePath();

            // Shows the text last stored by showToast, if any; savePhoto itself sets no message.
            mHandler.sendEmptyMessage(3);

            // 最后通知图库更新
            ContentValues values = new ContentValues();
            // Inserting a MediaStore row with the file path in DATA lists the picture for gallery
            // apps; every file is declared as image/jpeg.
            values.put(MediaStore.Images.Media.DATA, file.toString());
            values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        } catch (FileNotFoundException e) {
            Log.e("Unity", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Unity", "IOException");
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success and the failure paths.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /**
     * Created on the thread that constructs the activity. Code 1 cancels any progress dialog and
     * ends the process, 2 shows the progress dialog, 3 toasts _message when it is non-empty; other
     * codes are ignored.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //关闭xh_pDialog进程框
                    if(xh_pDialog != null){
                         xh_pDialog.cancel();
                    }
                    // System.exit ends the whole process, so onDestroy and the player's quit are
                    // skipped.
                    System.exit(0);
                    break;
                case 2:
                    shorProgressBar();
                    break;
                case 3:
                    if(!"".equals(_message)) {
                        Toast.makeText(UnityPlayer.currentActivity,_message,Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Without a network shows a dialog whose buttons open system settings or exit; with one,
     * creates AutoUpdate and starts its check.
     */
    protected void DDLNetworkAndInit() {
        if(!isNetworkAvailable(this)){

            final AlertDialog ab = new AlertDialog(this);
            ab.initDialog();
            ab.setMessage(this.getResources().getString(ResourceUtil.getStringId(getApplicationContext(), "ddl_net_prompt")));
            ab.setTitle(this.getResources().getString(ResourceUtil.getStringId(getApplicationContext(), "ddl_app_name")));
            Button yes = ab.getButtonYes();
            yes.setText(this.getResources().getString(ResourceUtil.getStringId(getApplicationContext(), "ddl_setting")));
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ab.myDialogCancel();
                    Intent intent = new Intent("android.settings.SETTINGS");
                    // Request code 0 opens system settings; onActivityResult checks the network
                    // again when the user returns.
                    startActivityForResult(intent, 0);
                }
            });
            Button no = ab.getButtonNo();
            no.setText(this.getResources().getString(ResourceUtil.getStringId(getApplicationContext(), "ddl_exit")));
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ab.myDialogCancel();
                    System.exit(0);
                }
            });
            ab.myDialogShow();

        } else {
            // A null tag passes the first test, because "".equals(null) is false, and is rejected
            // by the second; only a non-empty tag selects the constructor that takes it.
            if (!"".equals(platformTag) && platformTag != null) {
                au = new AutoUpdate(this, ResourceUtil.getDrawableId(getApplicationContext(),"app_icon"), verUrl, testverurl, this, platformTag);
            } else {
                au = new AutoUpdate(this, ResourceUtil.getDrawableId(getApplicationContext(),"app_icon"), verUrl, testverurl, this);
            }
            this.initAutoUpdat();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the network settings, before any update check: the network is checked again.
        if (au == null) {
            DDLNetworkAndInit();
        }
    }

    /**
     * Hook for subclasses; the base version starts the update check and needs au to be non-null.
     */
    protected void initAutoUpdat() {
        au.Check();
    }
    
    /**
     * Inflates the "main" layout and adds a PhoneGLSurfaceView to its activity_layout container as
     * the first content view; StartGame later replaces it with the Unity player.
     */
    protected void initGLSurfaceView() {
        GLSurfaceView glView = new PhoneGLSurfaceView(this);
        View v = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this,"main"), null);
        LinearLayout layout = (LinearLayout) v.findViewById(ResourceUtil.getId(this,"activity_layout"));
        layout.addView(glView);
        setContentView(v);
    }

    /**
     * Repeats the window surface setup, creates the player if none exists, calls init with the
     * stored GLES mode, shows it as the content view with focus, and only then registers the
     * connectivity receiver.
     */
    public void StartGame(){
        Log.i("Unity", "========StartGame=======" + mUnityPlayer);
        this.getWindow().takeSurface(null);
        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        if(mUnityPlayer == null) {
            mUnityPlayer = new UnityPlayer(this);
        }
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode,false);
        this.setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        Log.i("Unity", "========StartGame end=======" + mUnityPlayer);
        this.initReceiver();
    }

    @CalledByU3D
    public void showBirthdaySet() {
        Intent m_Intent=new Intent(this, BirthdayActivity.class);
        m_Intent.putExtra("type", "create");
        startActivity(m_Intent);
    }

    @CalledByU3D
    public void changeBirthdaySet(String birthday) {
        Intent m_Intent=new Intent(this, BirthdayActivity.class);
        m_Intent.putExtra("type", "change");
        m_Intent.putExtra("birthday", birthday);
        startActivity(m_Intent);
    }

    /**
     * The "section" property gives the server count, and per-server keys use 1-based suffixes:
     * section "2" reads sectionname1, sectionip1 and so on through the keys ending in 2. An empty
     * section gives an empty list; a non-numeric section or state value throws
     * NumberFormatException out of this method.
     */
    public String getServers() {
        int serverCount = 0;
        String section = appConfig.getPropertie("section");

        if (CommonUtils.isNotEmpty(section)) {
            serverCount = Integer.parseInt(section);
            Log.d("Unity", "========serverCount=======" + serverCount);
        }
        serverList = new ArrayList<ServerBean>(serverCount);
        String ismaintain = appConfig.getPropertie("ismaintain");
        String strmaintain = appConfig.getPropertie("strmaintain");
        for (int i = 0; i < serverCount; i++) {
            ServerBean serverBean = new ServerBean();
            serverBean.name = appConfig.getPropertie("sectionname" + (i + 1));
            serverBean.ip = appConfig.getPropertie("sectionip" + (i + 1));
            serverBean.state = Integer.parseInt(appConfig.getPropertie("sectionstate"
                    + (i + 1)));
            serverBean.stateMessage = appConfig.getPropertie("sectionstatestr"
                    + (i + 1));
            serverBean.section = appConfig.getPropertie("sectionrecommend"
                    + (i + 1));
            serverBean.id = appConfig.getPropertie("sectionsortid"+ (i + 1));
            //维护判断
            if ("1".equals(ismaintain)) {

                serverBean.state = 1;
                serverBean.stateMessage = strmaintain;
            }

            serverList.add(serverBean);
        }
        return getServerJson(serverList);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit runs after super.onDestroy; onPause also calls quit when the activity is finishing.
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
		}
		if(mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mUnityPlayer != null) {
			mUnityPlayer.pause();
			// A finishing activity quits the player here, before onDestroy runs.
			if (isFinishing()) {
				mUnityPlayer.quit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mUnityPlayer != null) {
			mUnityPlayer.resume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null) {
			mUnityPlayer.configurationChanged(newConfig);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null) {
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
	}

	/**
	 * Key, touch and generic-motion events all go to the player; with no player they report
	 * unhandled by returning false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer != null ? mUnityPlayer.injectEvent(event) : false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE key events go straight to the player; all others follow normal
		// dispatch, which reaches onKeyDown and onKeyUp above.
		return event.getAction() == KeyEvent.ACTION_MULTIPLE
		        ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
	}
    
	/**
	 * Opens FeedbackActivity at the feedbackurl property, then removes the entry keyed by the
	 * current SDKManager account ID from the isFeedbackMessage preferences.
	 */
	@CalledByU3D
    public void showFeedBackDialog(String accountId,String serverId) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        String host = AppConfig.getInstance().getPropertie("feedbackurl");
        intent.putExtra("url", host);
        startActivity(intent);
        SharedPreferences preferences = getSharedPreferences("isFeedbackMessage", Context.MODE_PRIVATE);
        preferences.edit().remove(Long.toString(SDKManager.accountID)).commit();
    }

	//拼装服务器列表json字符串
	private String getServerJson(List<ServerBean> list) {
		// Builds
		// {"servers":[{id,name,ip,state,str,section}],"upload":[{ip,port}],"download":[{ip,port}],"versioncode":versionName}
		// with state written as a string; any exception, including a missing package, shows a
		// toast and returns the empty string.
		String jsonresult = "";
		JSONObject object = new JSONObject();
		JSONObject jsonObject;
		try {
			JSONArray array = new JSONArray();
			for (ServerBean serverBean : list) {

				//json对象
				jsonObject = new JSONObject();
				jsonObject.put("id", serverBean.id);
				jsonObject.put("name", serverBean.name);
				jsonObject.put("ip", serverBean.ip);
				jsonObject.put("state", String.valueOf(serverBean.state));
				jsonObject.put("str", serverBean.stateMessage);
				jsonObject.put("section", serverBean.section);
				array.put(jsonObject);
			}
			object.put("servers", array);

			JSONArray uploadArray = new JSONArray();
			JSONObject uploadObject = new JSONObject();
			uploadObject.put("ip", appConfig.getPropertie("uploadip"));
			uploadObject.put("port", appConfig.getPropertie("uploadport"));
			uploadArray.put(uploadObject);
			object.put("upload", uploadArray);

			JSONArray downloadArray = new JSONArray();
			JSONObject downloadObject = new JSONObject();
			downloadObject.put("ip", appConfig.getPropertie("downloadip"));
			downloadObject.put("port", appConfig.getPropertie("downloadport"));
			downloadArray.put(downloadObject);
			object.put("download", downloadArray);
			
			//Version
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			String versioncode = pi.versionName;
			object.put("versioncode", versioncode);

			jsonresult = object.toString();
		} catch (Exception e) {
			Toast.makeText(this,"json数据格式错误",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return jsonresult;
	}
	
	    //初始化6.0权限
        private void initPermissions (){
            // The unity and SDK arrays fill the required map and the two low arrays fill the
            // optional map.
            setPermissionToMap(permissions,UNITY_PERMISSION);
            setPermissionToMap(permissions,SDK_PERMISSION);
            setPermissionToMap(lowPermissions,COMMON_LOW_PERMISSION);
            setPermissionToMap(lowPermissions,LOW_PERMISSION);
        }

    /**
     * Reached only on Android 6.0 and up, from onCreate.
     */
    private void requestPermission(){
        judgePermission();
    }

    /**
     * 判断权限状态，未获得的权限加入映射
     */
    private void checkSmsPermission(HashMap<String,String> shouldRationalePermissionsMap,String permission){
        // Only permissions in the required map are considered; when checkPermission returns 0 the
        // name is stored as both key and value, and checkPermission also appends it to list if it
        // is ungranted.
        if(permissions.containsKey(permission)) {
            int result = checkPermission(permission);
            if (result == 0) {
                shouldRationalePermissionsMap.put(permission,permission);
            }
        }
    }

    /**
     * Count of required permissions confirmed granted; judgePermission and the result callback add
     * to it, and startInit runs once it reaches the size of the required map.
     */
    private int pCount;
    private void judgePermission(){
        // list is cleared but pCount is not reset here.
        list.clear();
        for (Map.Entry<String, String> entry : permissions.entrySet()) {
            // checkPermission returns 1 for granted and 0 otherwise, so the sum is the granted
            // count; ungranted ones are also appended to list.
            pCount += checkPermission(entry.getKey());
        }
        SharedPreferences config = getSharedPreferences("premission_config", Activity.MODE_PRIVATE);
        // Optional permissions join the request only before the first result has been saved, and
        // their return values are not counted, so they never hold up startInit.
        if(CommonUtils.isEmpty(config.getString("first_checkPremission","")) && lowPermissions.size() > 0) {
            for (Map.Entry<String, String> entry : lowPermissions.entrySet()) {
                checkPermission(entry.getKey());
            }
        }
        // An empty list means nothing needs requesting and startInit runs at once; for example
        // three required permissions already granted give pCount 3 and an empty list.
        String[] strArrayTrue = list.toArray(new String[0]);
        if(strArrayTrue.length > 0) {
            // 申请权限
            ActivityCompat.requestPermissions(this, strArrayTrue, REQUEST_PERMISSION_CODE);
        }else{
            startInit();
        }
    }

    /**
     * Shows msg as a long toast when non-empty, then the settings dialog naming the permissions.
     */
    private void startSetting(String msg,String permission){
        if(!CommonUtils.isEmpty(msg)){
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        gotoSettingPage(permission);
    }

    /**
     * Writes the first-check preference on each result, so optional permissions are asked only
     * until the first result arrives. For each result in the required map, a grant adds one to
     * pCount, on MIUI only if the op check also passes, and a denial records its display name. Any
     * recorded name sends the user to settings; otherwise startInit runs once pCount reaches the
     * required count. Example: 3 required, 2 already granted, 1 granted now gives 3 and startInit.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
        public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Log.e("Unity", "已经Result:" +requestCode);
            saveSharedPreferences();
            switch (requestCode){
                case REQUEST_PERMISSION_CODE:
                    HashMap<String,String> shouldRationalePermissionsMap = new HashMap<String, String>();
                    //迭代权限数量
                    for(int i = 0;i < grantResults.length;i++){
                        // The parameter named permissions shadows the field, so the required map
                        // is reached through this.permissions.
                        if(!isUnityPreission(permissions[i])){
                            Log.e("Unity", "非必要权限:" + permissions[i]);
                            continue;
                        }
                        //未授权
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            //在这里可以判断是否拒绝了权限进行相应解释
                            boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (showRequestPermission) {
                               Log.e("Unity", "拒绝授权：" + permissions[i]);
                            } else {
                                Log.e("Unity", "用户选择了不再提示，重新申请授权界面" + permissions[i]);
                            }
                            // The display name, not the permission string, is the key, so
                            // permissions sharing a display name appear once in the message.
                            shouldRationalePermissionsMap.put(this.permissions.get(permissions[i]),this.permissions.get(permissions[i]));
                        } else {
                            if (PermissionUtils.getInstance().isMIUI()) {
                                if (PermissionUtils.getInstance().getCheckOp(permissions[i],this)) {
                                    pCount += 1;
                                }else{
                                    shouldRationalePermissionsMap.put(this.permissions.get(permissions[i]),this.permissions.get(permissions[i]));
                                }
                            }else{
                                pCount += 1;
                            }
                        }

                    }

                    if(shouldRationalePermissionsMap.size() > 0) {
                        String str = "";
                        for (Map.Entry<String, String> entry : shouldRationalePermissionsMap.entrySet()) {
                            // Each name is followed by the separator, and the substring below
                            // drops the trailing one; the map is non-empty here, so names A and B
                            // give "A、B" in the map's iteration order.
                            str += entry.getKey() + "、";
                        }
                        // The break skips the startInit check; both buttons of the dialog in
                        // gotoSettingPage finish the activity.
                        startSetting("请到 \"应用信息 -> 权限\" 中授予权限\"" + str.substring(0,str.length()-1) + "\"，否则无法正常进入游戏！", str.substring(0,str.length()-1));
                        break;
                    }else{
                        if(pCount >= getMaxPerssionsCount()){
                            startInit();
                        }
                    }
                    break;
                default:break;
            }
    }

    /**
     * msg holds the permission display names; the dialog cannot be cancelled, and both buttons
     * finish this activity, the positive one after opening this app's details page in system
     * settings.
     */
    public void gotoSettingPage(String msg){
        String str = "请到 \"应用信息 -> 权限\" 中授予\""+msg+"\"权限才能正常进入游戏";
        new android.app.AlertDialog.Builder(this).setMessage(str).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Size of the required map only; optional permissions do not count.
     */
    private int getMaxPerssionsCount(){
        return permissions.size();
    }

    /**
     * Returns 1 when granted, 0 when not; an ungranted permission is also appended to list, while
     * on MIUI a granted permission that fails the op check returns 0 without being appended.
     */
    private int checkPermission(String strPermission){
        int code = 1;
        if (ContextCompat.checkSelfPermission(this, strPermission) != PackageManager.PERMISSION_GRANTED) {
            //没有权限
            Log.e("Unity", "--没权限--" + strPermission);
            list.add(strPermission);
            code = 0;
        } else {
            if (PermissionUtils.getInstance().isMIUI()) {
                if (!PermissionUtils.getInstance().getCheckOp(strPermission,this)) {
                    code = 0;
                }
            } else {
                Log.e("Unity", "--拥有权限--" + strPermission);
            }
        }
        return code;
    }

    /**
     * True only for names in the required map with a non-empty display name.
     */
    private boolean isUnityPreission(String premission){
        return !CommonUtils.isEmpty(permissions.get(premission));
    }

    /**
     * commit writes synchronously, so the flag is stored before the results are processed.
     */
    private void saveSharedPreferences(){
        SharedPreferences config = getSharedPreferences("premission_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString("first_checkPremission","YES");
        editor.commit();
    }

    /**
     * Reads the string-array resource named arrayId; each element is a permission name and also
     * the name of the string resource holding its display name. A missing array is logged and
     * leaves the map unchanged.
     */
    private void setPermissionToMap(HashMap<String, String> permissionMap,String arrayId){
        String[] permission = null;
        try {
            permission = getResources().getStringArray(ResourceUtil.getArrayId(this,arrayId));
        }catch (Exception e){
            Log.e("Unity","未配置权限："+arrayId);
        }
        if(permission != null && permission.length > 0) {
            for (String upStr : permission) {
                permissionMap.put(upStr, getResources().getString(ResourceUtil.getStringId(getApplicationContext(),upStr)));
            }
        }
    }
}
