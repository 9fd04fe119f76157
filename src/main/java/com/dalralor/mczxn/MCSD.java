/*
 * Cocos2d-x activity that hosts the game's GL surface and connects it to the Welvaren SDK. The
 * static call* methods are entry points that post codes to a static Handler built in onCreate; the
 * handler runs each request on the main thread. Those requests cover SDK login, account change,
 * recharge, game center, server id and the out-of-game dialog. A login result reaches the
 * listener, which hands the credentials to nativeLogin and hides the splash views. Debug builds
 * add a test field and buttons that call nativeLogin directly or start SDK login. mHandler and
 * mCloseForce are static and shared by the static entry points and this instance.
 */
package com.dalralor.mczxn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralor.mcsd.McsdDroid;
import com.dalralor.utils.PublishUtil;
import com.dalralor.utils.TipsUtil;
import com.welvaren.net.DialogError;
import com.welvaren.net.Plugin;
import com.welvaren.net.Welvaren;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenPluginListener;
import com.welvaren.sdk.SdkListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MCSD extends Cocos2dxActivity{
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";	
	
	/**
	 * Built in onCreate as model-SDK-release, e.g. "Nexus 5-19-4.4", and passed to nativeLogin.
	 */
	private String mPhoneInfo;
	private String mAccount;
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * Static so the static call* methods can reach it; null until initHandler runs, and those
	 * methods skip posting while it is null.
	 */
	private static Handler mHandler;
	private AlertDialog mDialog;
	/**
	 * Read by the handler's default branch: true suppresses the out-of-game dialog. callOutOfGame
	 * clears it and callOutOfGameForce sets it.
	 */
	private static boolean mCloseForce;
	private ImageView mImageView;
	private ImageView mWelcomeTextView;
	/**
	 * Taken from the launching intent's "UNZIPTIME" extra and forwarded unchanged to nativeLogin.
	 */
	private int unzipTime;

	private TextView mImageTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        String packageName = getApplication().getPackageName();
    	super.setPackageName(packageName);
		setContentView(R.layout.game_demo);
		mImageView = (ImageView) findViewById(R.id.show_image_view);
		mImageTextView = (TextView) findViewById(R.id.show_textview_image_content);	
		
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		// Links the Cocos2dx text field to the GL view so native code can open text input.
		mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mWelcomeTextView = (ImageView)findViewById(R.id.welcome_text_view);
        
        unzipTime = 0;
        // getExtras() must not be null, so the launching intent has to carry extras; getInt
        // returns 0 when the key is missing.
        unzipTime = this.getIntent().getExtras().getInt("UNZIPTIME");
        
        mPhoneInfo = Build.MODEL + "-" + Build.VERSION.SDK + "-" + Build.VERSION.RELEASE;
        
        // Only debug builds wire up the test controls; release builds just hide them.
        if (PublishUtil.IS_DEBUG) {
	        findViewById(R.id.test_button).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					EditText accountET = (EditText)findViewById(R.id.test_edittext);
					String account = accountET.getText().toString();
					if (TextUtils.isEmpty(account)) {
						TipsUtil.showToast(R.string.tip_empty_account);
					} else {
						mAccount = account;

						String version = McsdDroid.getContext().getVersionName();
						// Fixed timestamp and sign string stand in for SDK-issued values here; -1
						// is the same server id the call* methods use for an empty string.
						String timestamp = "1354880363";
						String signStr = "YOUR_SIGN_STR";
						int serverId = -1;
						// Both login paths pass the server list URL to native code before calling
						// nativeLogin.
						setExtendInfo(PublishUtil.getServerListUrl());
						nativeLogin(mAccount, timestamp, signStr, unzipTime, mPhoneInfo, version, "" + serverId);
						
						findViewById(R.id.test_button).setVisibility(View.GONE);
						findViewById(R.id.test_button1).setVisibility(View.GONE);
						findViewById(R.id.test_edittext).setVisibility(View.GONE);
						mImageView.setVisibility(View.GONE);
						mImageTextView.setVisibility(View.GONE);
						mWelcomeTextView.setVisibility(View.GONE);
					}
				}
	        });
	        findViewById(R.id.test_button1).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						// Posts a direct login request; this path skips the IS_DEBUG check in
						// callLoginSDK.
						mHandler.sendEmptyMessage(MSG_LOGIN_SDK);
					}

					findViewById(R.id.test_button).setVisibility(View.GONE);
					findViewById(R.id.test_button1).setVisibility(View.GONE);
					findViewById(R.id.test_edittext).setVisibility(View.GONE);
				}
	        });
        } else {
        	findViewById(R.id.test_button).setVisibility(View.GONE);
        	findViewById(R.id.test_button1).setVisibility(View.GONE);
        	findViewById(R.id.test_edittext).setVisibility(View.GONE);
        }
        
        initHandler();
        initSdkAssistant();
	}
	
	/**
	 * Initializes the SDK again on each call, then starts authorization. The result arrives
	 * asynchronously in listener.onComplete.
	 */
	private void login() {
		Welvaren.init(this, CONSUMER_KEY, CONSUMER_SECRET);
        Welvaren.getInstance().authorize(this, listener);
		Welvaren welvaren = Welvaren.getInstance();
        welvaren.activityOpenLog(this);
        welvaren.activityBeforeLoginLog(this);
	}
	
	/**
	 * onComplete passes suid, not username, as the native user name and uses targetServerId as the
	 * server id. The other three callbacks are empty, so an error or a cancel leaves the splash
	 * views showing.
	 */
	private WelvarenDialogListener listener = new WelvarenDialogListener() {
		@Override
		public void onComplete(Bundle values) {
			String username = values.getString("username");
			String timestamp = values.getString("timestamp");
			String signStr = values.getString("signStr");
			String suid = values.getString("suid");
			String recommServId = values.getString("targetServerId");
			String comeFrom = values.getString("comeFrom");

			String version = McsdDroid.getContext().getVersionName();
			setExtendInfo(PublishUtil.getServerListUrl());
			nativeLogin(suid, timestamp, signStr, unzipTime, mPhoneInfo, version, recommServId);
			mImageView.setVisibility(View.GONE);
			mImageTextView.setVisibility(View.GONE);
			mWelcomeTextView.setVisibility(View.GONE);
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWelvarenException(WelvarenException e) {

		}
	};
	
	/**
	 * Codes for mHandler; any code not listed here falls to the same branch as
	 * MSG_OUTOFGAME_FORCE.
	 */
	private static final int MSG_LOGIN_SDK = 0;
	private static final int MSG_OUTOFGAME_FORCE = 1;
	private static final int MSG_EXCHARGE = 2;
	private static final int MSG_LOGIN_CHANGEACCOUNT = 3;
	private static final int MSG_ENTER_GAMECENTER = 4;
	private static final int MSG_SETSERVERID = 5;

	private void initHandler() {
		// A Handler built without a Looper binds to the calling thread's looper, here the main
		// thread from onCreate, so every case below runs on the UI thread.
		mHandler = new Handler() {
	        @Override
			public void handleMessage(Message msg) {
	        	switch (msg.what) {
	        	case MSG_LOGIN_SDK:
	        		login();
	        		break;
	        	case MSG_LOGIN_CHANGEACCOUNT:
	        		Welvaren welvaren = Welvaren.getInstance();
	        		// Clears the SDK's locally stored data before starting a fresh login.
	        		welvaren.cleanLocalData(MCSD.this);
	        		login();
	        		break;
	        	case MSG_EXCHARGE:
	        		// arg1 carries the gold amount and arg2 the server id, as packed by
	        		// callExcharge.
	        		excharge(msg.arg1, msg.arg2);
	        		break;
	        	case MSG_ENTER_GAMECENTER:
	        		enterGamecenter();
	        		break;
	        	case MSG_SETSERVERID:
	        		setServerId(msg.arg1);
	        		break;
	        	case MSG_OUTOFGAME_FORCE:
				default:
					// Shows the dialog only when the close was not forced and it is not already
					// visible. The dialog is built once and shown again on later messages.
					if (!mCloseForce && (mDialog == null || !mDialog.isShowing())) {
						if (mDialog == null) {
							mDialog = new AlertDialog.Builder(MCSD.this)
							.setMessage("您被踢下线了,您的帐号可能在其他地方登录,\n" 
									+ "或者被系统踢下线，如有疑问，请联系客服！")
							.setPositiveButton("退出", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									MCSD.this.finish();
									// Ends the whole process after finishing the activity.
									System.exit(0);
								}
							}).show();
						} else {
							mDialog.show();
						}
					}
					break;
	        	}
	        }
	     };
	}
	
	private void enterGamecenter() {
		Plugin.getInstance().show(this);
	}
	
	// 区服
	void initSdkAssistant() {
		// Sets a default server id of "1" until setServerId replaces it. When the plugin reports
		// success, the screenshot listener is attached before the plugin is shown.
		Welvaren.getInstance().setServerId("1");
		Welvaren.getInstance().setPluginListener(new WelvarenPluginListener() {
			
			@Override
			public void onSuccess() {
				Plugin.getInstance().setSdkListener(mSdkListener);
				Plugin.getInstance().show(MCSD.this);
			}
		});
	}
	
	
	/**
	 * Forwards SDK screenshot requests to native code and returns its success flag.
	 */
	private SdkListener mSdkListener = new SdkListener() {
		
		@Override
		public boolean onScreenShot(String saveName, int startX, int startY, int width, int height) {
			return nativeScreenShot(saveName, startX, startY, width, height);
		}
	};
	
	/**
	 * Updates the SDK server id and then records a server-login event with it.
	 */
	private void setServerId(int serverId) {
		Welvaren welvaren = Welvaren.getInstance();
		welvaren.setServerId("" + serverId);
		welvaren.loginServerLog(this);
		Log.e("new log setServerId", "server id is " + serverId);
	}
	
	private void excharge(int gold, int serverId) {
		Welvaren welvaren = Welvaren.getInstance();
		// The server id is set before the SDK recharge flow opens, so that flow sees the new
		// value.
		welvaren.setServerId("" + serverId);
		welvaren.excharge(this, 0, "");
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the GL view together with the activity, so rendering stops while the
        // activity is in the background.
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the process whenever the activity is destroyed.
        System.exit(0);
    }
    
	/**
	 * Integer.valueOf throws NumberFormatException on non-numeric input, and a null serverId
	 * throws on equals. For example, ("60", "") posts arg1 60 and arg2 -1.
	 */
	public static void callExcharge(String gold, String serverId) {
		if(mHandler!=null){
			Message msg = new Message();
			msg.what = MSG_EXCHARGE;
			msg.arg1 = Integer.valueOf(gold);
			if (serverId.equals("")) {
				Log.e("callExcharge", "server id is " + -1);
				msg.arg2 = -1;
			} else {
				msg.arg2 = Integer.valueOf(serverId);
				Log.e("callExcharge", "server id is " + msg.arg2);
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Back is consumed and opens the exit confirmation; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
	    boolean result = false;

	    switch ( keyCode )
	    {
	        case KeyEvent.KEYCODE_BACK:
	        {
	            dialog_exit();
	            result = true;
	        }
	        break;

	        default:
	            result = super.onKeyDown( keyCode, event );
	    }

	    return result;
	}

	/**
	 * Confirm finishes the activity and kills this process; cancel only closes the dialog.
	 */
	public void dialog_exit(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage("退出之前记得挂训练营哦！\n连续登录可获得丰厚奖励哦！");
		 builder.setTitle("提示");
		 builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		 {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();								
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		 });
		 builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		 {
			public void onClick(DialogInterface dialog, int which)
			{	
				dialog.dismiss();
			}
		 });
		 builder.create().show();
	}

	private static native boolean nativeScreenShot(String savePath, int left, int top, int w, int h);
	private static native void setExtendInfo(String serverListUrl);
	
	/**
	 * The server id reaches native code as a string, e.g. "-1" from the debug path.
	 */
	private static native void nativeLogin(String userName, String timeStamp, String key, int unzipTime, String phoneInfo, String version, String serverId);

	/**
	 * Does nothing in debug builds, where the test buttons start login instead.
	 */
	public static void callLoginSDK() {
		if (PublishUtil.IS_DEBUG) {
			return;
		}
		
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_LOGIN_SDK);
		}
	}
	
	public static void callLoginChangeAccount() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_LOGIN_CHANGEACCOUNT);
		}
	}
	
	public static void callEnterGamecenter() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_ENTER_GAMECENTER);
		}
	}
	
	/**
	 * Clears mCloseForce so the handler shows the out-of-game dialog.
	 */
	public static void callOutOfGame() {
		mCloseForce = false;
		mHandler.sendEmptyMessage(MSG_OUTOFGAME_FORCE);
	}
	
	/**
	 * Sets mCloseForce so the handler's default branch shows no dialog.
	 */
	public static void callOutOfGameForce() {
		mCloseForce = true;
		mHandler.sendEmptyMessage(MSG_OUTOFGAME_FORCE);
	}
	
	/**
	 * Parses like callExcharge: an empty string becomes -1, and non-numeric input throws
	 * NumberFormatException.
	 */
	public static void callSetServerId(String serverId) {
		if(mHandler!=null){
			Message msg = new Message();
			msg.what = MSG_SETSERVERID;
			if (serverId.equals("")) {
				Log.e("new log callSetServerId", "server id is " + -1);
				msg.arg1 = -1;
			} else {
				msg.arg1 = Integer.valueOf(serverId);
				Log.e("new log callSetServerId", "server id is " + msg.arg1);
			}
			mHandler.sendMessage(msg);

		}
	}
}
