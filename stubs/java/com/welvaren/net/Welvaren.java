/*
 * Stand-in for the sign-in and plugin service. No account server is here: a plain dialog asks
 * for an account name, which is saved on the device, and the sign-in is not signed.
 */
package com.welvaren.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.base.pay.PayDialog;

public class Welvaren {

	private static Welvaren instance;
	private String serverId = "";
	private WelvarenPluginListener pluginListener;

	/**
	 * The service is made once; later calls keep its server id and listener.
	 */
	public static void init(Context context, String key, String secret) {
		if (instance == null) {
			instance = new Welvaren();
		}
	}

	public static Welvaren getInstance() {
		return instance;
	}

	private static SharedPreferences accounts(Context context) {
		return context.getSharedPreferences("welvaren_account", Context.MODE_PRIVATE);
	}

	public void activityOpenLog(Context context) {
		Log.i("welvaren", "open " + context.getPackageName());
	}

	public void activityBeforeLoginLog(Context context) {
		Log.i("welvaren", "before login " + context.getPackageName());
	}

	public void loginServerLog(Context context) {
		Log.i("welvaren", "login server " + serverId);
	}

	/**
	 * With a saved account, completes at once; else asks for an account name.
	 */
	public void authorize(final Activity activity, final WelvarenDialogListener listener) {
		String account = accounts(activity).getString("account", "");
		if (account.length() != 0) {
			complete(account, listener);
			return;
		}
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity)
		.setTitle("登录")
		.setView(input)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = input.getText().toString().trim();
				if (name.length() == 0) {
					listener.onError(new DialogError("empty account"));
				}
				else {
					accounts(activity).edit().putString("account", name).commit();
					complete(name, listener);
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		})
		.show();
	}

	private void complete(String name, WelvarenDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("username", name);
		values.putString("suid", name);
		values.putString("timestamp", "" + System.currentTimeMillis() / 1000);
		values.putString("signStr", "unsigned");
		values.putString("targetServerId", serverId);
		values.putString("comeFrom", "welvaren");
		WelvarenSDK.getInstance().setUserName(name);
		listener.onComplete(values);
		if (pluginListener != null) {
			pluginListener.onSuccess();
		}
	}

	public void cleanLocalData(Context context) {
		accounts(context).edit().remove("account").commit();
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
		WelvarenSDK.getInstance().setServerId(serverId);
	}

	public void setPluginListener(WelvarenPluginListener listener) {
		this.pluginListener = listener;
	}

	public void excharge(Activity activity, int amount, String callbackInfo) {
		PayDialog dialog = new PayDialog(activity);
		dialog.setCallbackInfo(callbackInfo);
		dialog.show(amount);
	}
}
