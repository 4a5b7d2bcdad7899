/*
 * Wraps HTTP POSTs and file downloads with callbacks. Both getInfo overloads create a
 * ProgressDialog and send form parameters with an added APPKey entry. Each dismisses its dialog
 * when the answer arrives and hands OnGetInfo the raw body plus a Msg. A body whose JSON has a
 * MsgType key is parsed into that Msg; otherwise the Msg keeps MsgType 1. The Map overload goes
 * through Volley via the application's request queue, while the AjaxParams overload and getFile
 * use the shared FinalHttp client.
 */
package com.ldoublem.myframework.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ldoublem.myframework.applicaciotn.FrameworkApplication;
import com.pelrorex.entity.SportsGlobalInfo;
import com.pelrorex.entity.base.Msg;

import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts through Volley or afinal behind a progress dialog. mProgressDialog holds only the dialog
 * of the latest call; each call's answer dismisses its own dialog.
 */
public class HttpUtil {

	public ProgressDialog mProgressDialog;
	/**
	 * One afinal client per HttpUtil, reused by the AjaxParams post and by downloads.
	 */
	FinalHttp mfinalHttp = new FinalHttp();

	public HttpUtil() {

	}

	public void getInfo(final String url, final Map<String, String> mapValue,
			final String cMassage, final Context c,
			final OnGetInfo mOnGetInfo, boolean... ishow) {

		// Held in a final local so the listeners below close this exact dialog, not whichever one
		// the field holds later.
		final ProgressDialog dialog = mProgressDialog = new ProgressDialog(c);
		mProgressDialog.setMessage(cMassage);
		// The optional flag only controls showing. With no argument or true the dialog is shown;
		// with false it is created but stays hidden, and dismiss still runs later.
		if (ishow != null && ishow.length > 0) {
			if (ishow[0])
				mProgressDialog.show();
		} else {
			mProgressDialog.show();
		}

		// The request is queued one second later on the calling thread's Looper, so this method
		// must be called from a thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								System.out.println("---response:" + response);

								dialog.dismiss();
								// This default stays when the body is not JSON or lacks MsgType,
								// and a JSONException is swallowed so the callback still fires.
								Msg mMsg = new Msg();
								mMsg.setMsgType(1);

								try {
									JSONObject jObject = new JSONObject(response);

									if (jObject.has("MsgType")) {
										mMsg = Msg.parseMsg(response);

									}
								} catch (JSONException e1) {
								}

								if (mOnGetInfo != null) {
									mOnGetInfo.OnSucceed(response, mMsg);
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								System.out.println("---error.getMessage():"
										+ error.getMessage());
								// The error message is shown as a toast before the dialog closes,
								// and the callback gets the raw VolleyError.
								Toast.makeText(c, error.getMessage(),
										Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                if (mOnGetInfo != null) {
                                    mOnGetInfo.OnFailured(error);

                                }

                            }
                        }
                ) {
					// Volley calls this when building the POST body. It adds APPKey to the
					// caller's own map, so that map is changed after the call, and a null map
					// sends no parameters.
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						System.out.println("---url" + url);

						if (mapValue != null) {
							mapValue.put("APPKey",
									"YOUR_APP_KEY");

							// 去所有的键

							Iterator iter = mapValue.entrySet().iterator();
							while (iter.hasNext()) {

								Map.Entry entry = (Map.Entry) iter.next();
								Object key = entry.getKey();
								// The APPKey value is masked in the log output, and every other
								// pair is printed as is.
								Object val = "APPKey".equals(key) ? "***" : entry.getValue();
								System.out
										.println("---:" + key + "---:" + val);
							}
						}
						return mapValue;
					}
				};
				// A 15 second timeout with one retry; the backoff multiplier of 1.0 keeps the same
				// timeout for the retry.
				stringRequest.setRetryPolicy (new DefaultRetryPolicy(15000, 1, 1.0f));
				FrameworkApplication.getInstance().addToRequestQueue(stringRequest);
			}
		}, 1000);

	}

	/**
	 * 以 AjaxParams 提交到修改头像接口
	 */
	public void getInfo(String url, AjaxParams mapValue,
			final String cMassage, final Context c,
			final OnGetInfo mOnGetInfo) {
		// The AjaxParams object is changed in place before posting. Unlike the Map overload, the
		// dialog is always shown and there is no delay.
		mapValue.put("APPKey", "YOUR_APP_KEY");


		final ProgressDialog dialog = mProgressDialog = new ProgressDialog(c);
		mProgressDialog.setMessage(cMassage);
		mProgressDialog.show();
		// Posts to SportsGlobalInfo.httpUrl joined with httpModifyUserHead.
		mfinalHttp.post(SportsGlobalInfo.httpUrl
				+ SportsGlobalInfo.httpModifyUserHead, mapValue,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {
						System.out.println("---response:" + response);

						dialog.dismiss();
						Msg mMsg = new Msg();
						mMsg.setMsgType(1);

						try {
							JSONObject jObject = new JSONObject(response
									.toString());

							if (jObject.has("MsgType")) {
								mMsg = Msg.parseMsg(response.toString());

							}
						} catch (JSONException e1) {
						}

						if (mOnGetInfo != null) {
							mOnGetInfo.OnSucceed(response.toString(), mMsg);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dialog.dismiss();
						if (mOnGetInfo != null) {
							// Afinal failures are wrapped in a VolleyError carrying the message
							// and cause, so both overloads report through the same OnFailured.
							mOnGetInfo.OnFailured(new VolleyError(strMsg, t));
						}
                    }
                }
		);

	}

	public void getFile(String url, String fileurl,
			final InfGetFile monGetFile) {

		// Recreates the client if the field was cleared, since the field is package-visible.
		if (mfinalHttp == null) {
			mfinalHttp = new FinalHttp();
		}

		// Each callback calls super first, then forwards to monGetFile when one was given; count
		// and current are passed through unchanged.
		mfinalHttp.download(url, fileurl, true, new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				if (monGetFile != null)
					monGetFile.onGetFileonLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (monGetFile != null)
					monGetFile.onGetFileSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (monGetFile != null)
					monGetFile.onGetFileFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * OnSucceed gets the raw body and the Msg built from it, and OnFailured gets the request
	 * error.
	 */
	public interface OnGetInfo {
		public void OnSucceed(String sRson, Msg MsgReson);

        public void OnFailured(VolleyError error);
    }

	public interface InfGetFile {
		public void onGetFileonLoading(long count, long current);

		public void onGetFileSuccess(Object t);

		public void onGetFileFailure(Throwable t, int errorNo, String strMsg);
	}
}
