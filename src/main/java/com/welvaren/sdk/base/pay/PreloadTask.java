/*
 * Fetches the pay list over HTTP on a background thread. onPreExecute and onPostExecute run on the
 * UI thread, and they register and unregister the task with PayDialog around the fetch. The body,
 * or null on any failure, then goes to handleResult. By default handleResult caches the body;
 * FetchPayListTask overrides it to show the list.
 */
package com.welvaren.sdk.base.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.welvaren.sdk.ErrorReporter;
import com.welvaren.sdk.QueryEncoder;
import com.welvaren.sdk.RequestParams;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.payment.PayOption;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the pay list from the server and caches it when it parses to a non-empty list.
 */
class PreloadTask extends AsyncTask {

	Context context;

	PreloadTask(Context context) {
		this.context = context;
	}

	protected void onPreExecute() {
		PayDialog.addTask(this);
	}

	/**
	 * The response body, or null when the server could not be read.
	 */
	protected Object doInBackground(Object... args) {
		// The query comes from the SDK's pay parameters, encoded as name=value pairs.
		RequestParams params = new RequestParams();
		WelvarenSDK.getInstance().addParamsPay(params);
		try {
			InputStream in = new URL(WelvarenSDK.SERVER + "/service/pay/list?" + QueryEncoder.encode(params)).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		}
		catch (Exception e) {
			ErrorReporter.report(e);
			return null;
		}
	}

	protected void onPostExecute(Object result) {
		// The task is unregistered before its result is handled, also when that result is null.
		PayDialog.removeTask(this);
		handleResult((String) result);
	}

	void handleResult(String body) {
		// A null body, or one that parses to null or to an empty list, caches nothing and leaves
		// the previous cache in place.
		ArrayList list = body == null? null: PayOption.parse(body);
		if (list != null && list.size() != 0) {
			PayDialog.cachePayList(context, body);
		}
	}
}
