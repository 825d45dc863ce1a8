/*
 * Wraps two HTTP clients behind callback listeners: a Volley RequestQueue for JSON, plain-string
 * and image requests, and an AsyncHttpClient for form posts. Each request method builds one
 * request, hands it to its client and reports back through a listener. Network, server and parse
 * failures are turned into an ErrorReson carrying a numeric code and a message. Both clients are
 * created once per instance in the constructor and shared by all of its calls, so the queue and
 * any timeout set on the form client carry over between requests. stopQueue ends Volley dispatch
 * for the instance.
 */
package com.quaderia.kinth.checkin.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaderia.kinth.checkin.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBase {
	private Context context;
	
    private AsyncHttpClient asyncHttpclient;
    /**
     * Static, so one value is shared by every instance and can be read or set without creating
     * one.
     */
    public static String push_token="";//推送 token
    
	public HttpBase(Context context) {
		// The field initializer that sets queue to null runs before this constructor body, so this
		// assignment is the value the instance keeps.
		queue= Volley.newRequestQueue(context);
		this.context=context;
		asyncHttpclient=new AsyncHttpClient();
	}
	
	
	private RequestQueue queue = null;
	/**
	 *  请在onDestroy()的时候关闭队列释放资源，谢谢
	 */
	public void stopQueue(){
		// Once stopped, requests added to the queue are no longer dispatched, so Volley-based
		// methods on this instance stop producing callbacks.
		if(queue!=null){
			queue.stop();
		}
	}
	
	
	
	/**
	 * Codes set in this class are -4 when no network is available, -2 for a failed Volley or image
	 * fetch, -1 for an unparsable form response or failed scaled image, 500 for errors in the
	 * simpler Volley methods, and the HTTP status for form-post failures.
	 */
	public static class ErrorReson{

		@Override
		public String toString() {
			return "ErrorReson [code=" + code + ", msg=" + msg + "]";
		}

		private int code;
		private String msg;
		
		public ErrorReson(int code, String msg) {
			super();
			this.code = code;
			this.msg = msg;
		}
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
	/**
	 * 用于放回entity的对象。
	 * 
	 *
	 * @param <T>
	 */
	public static abstract class OnEntityConnectListener<T>{
		public abstract void OnSuccess(T result);
		/**
		 * Left as a no-op, so failures are silently dropped unless the subclass overrides this.
		 */
		public void OnFailure(ErrorReson reason){}
	}
	public interface JsonObjectListener {
		void OnSuccess(JSONObject result);
		void OnFailure(ErrorReson reason);
	}
	/**
	 * @param method
	 * @param url
	 * @param params
	 * @param isSentJsonFile
	 * @param listener
	 */
	void doGetEntityConnect(int method,String url,List<MyKeyValues> params, boolean isSentJsonFile, final JsonObjectListener listener) {
		// Builds the request body from params through JSONUtil.List2Json. When isSentJsonFile is
		// set, the body is also passed through file_direction_repair to unescape slashes before it
		// is sent.
		JSONObject json=null;
				LogUtils.e(getClass().getName(), " url :" + url);				
				try {
					json = JSONUtil.List2Json(params);
					if(isSentJsonFile){
						json = file_direction_repair(json.toString());
					}							
				}catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtils.e(getClass().getName(), "请求的json：" + json + "\n" + "  url :" + url);
				// The network check fails synchronously on the calling thread with code -4 and a
				// localized message, and nothing is queued.
				if (!NetworkValue.isNetWorkEnable()) {
					 listener.OnFailure(new ErrorReson(-4, context.getResources().getString(R.string.str_check_network)));				
				} else {
					JsonObjectRequest request = new JsonObjectRequest(method,
							url, json, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									LogUtils.e(getClass().getName(), "response:" + response);
									listener.OnSuccess(response);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									LogUtils.e(getClass().getSimpleName(),
											"失败");
									LogUtils.e("VOLLEY", error.toString());
									// Every Volley error collapses to code -2 with a fixed
									// message; the status and details reach only the log.
									listener.OnFailure(new ErrorReson(-2, "服务器连接失败"));
								}
							});
					// Raises the initial timeout to 10 seconds instead of Volley's default,
					// keeping the default retry count and backoff.
					request.setRetryPolicy(new DefaultRetryPolicy(
							10000,
							DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
							));
					queue.add(request);
				}
	}
	
	/**
	 * Despite its name this sends a POST with form-encoded params. The listener may be null, and
	 * every callback checks it before use.
	 */
	public void doGetForm(int timeout,String url,List<MyKeyValues> params, final JsonObjectListener listener){
		if(!NetworkValue.isNetWorkEnable()){
			if(listener!=null){
				listener.OnFailure(new ErrorReson(-4, context.getResources().getString(R.string.str_check_network)));				
			}			
		}else{
			RequestParams rParams=List2Parms(params);
			
			LogUtils.e(getClass().getName(), " url :" + url);	
			LogUtils.e(getClass().getName(), "请求的Form："+rParams.toString() + "\n" + "  url :" + url);	
			if(timeout>0){
				// The client is shared by every doGetForm call on this instance. A positive
				// timeout sets the connect and response timeouts and turns retries off, and these
				// settings stay for later calls made with timeout <= 0.
				asyncHttpclient.setTimeout(timeout);
				asyncHttpclient.setMaxRetriesAndTimeout(0, timeout);
			}

			asyncHttpclient.post(url, rParams, new  AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Decodes the bytes with the platform default charset.
					String json=new String(responseBody);
					LogUtils.e(getClass().getName(), "response:" + json);
					try {
						 // validates the response before handing it on
						 new JSONObject(json);
						 if(listener!=null){
							 listener.OnSuccess(new JSONObject(json));
						 }	
					} catch (JSONException e) {
						 if(listener!=null){
							 listener.OnFailure(new ErrorReson(-1, "返回结果解析失败"));
						 }										  
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
					// With no body the message is only the status, e.g. 503 gives code 503 and
					// "503,服务器异常".
					if(responseBody==null||responseBody.length==0){
						if(listener!=null){
							 listener.OnFailure(new ErrorReson(statusCode, statusCode+",服务器异常"));
					    }
					}else{
						String error_massage=new String(responseBody);
						LogUtils.e("img上传失败 "+statusCode, error_massage);	
						 try {
							// A body such as {"error_message":"bad"} with status 400 yields code
							// 400 and "400,bad,数据异常". A non-JSON body or a missing key falls back
							// to the plain status message.
							error_massage=new org.json.JSONObject(error_massage).getString("error_message");
						} catch (JSONException e) {
							e.printStackTrace();
							 if(listener!=null){
								 listener.OnFailure(new ErrorReson(statusCode, statusCode+",服务器异常"));
						    }
							 return;
					    }
						 if(listener!=null){
							 listener.OnFailure(new ErrorReson(statusCode, statusCode+","+error_massage+",数据异常"));
					    }
					}
					
					
				}
			});
			
		}

	}
	/**
	 * Converts each key/value pair into a RequestParams entry. Later duplicates of a key go
	 * through RequestParams.put in list order.
	 */
	public static RequestParams List2Parms(List<MyKeyValues> list){
		RequestParams rParams=new RequestParams();
		for (MyKeyValues kv : list) {
			// Entries whose getType() returns 9 have their value cast to InputStream so the stream
			// overload of put is chosen. A value of another type here throws ClassCastException.
			if(kv.getType()==9){
				rParams.put(kv.getKey(),(InputStream) kv.getValue());
			}else{
			rParams.put(kv.getKey(), kv.getValue());
			}
		}
		return rParams;
	}
	
	/**
	 * Sends json as the raw POST body with no network check and Volley's default retry policy. The
	 * listener must be non-null because both callbacks call it directly.
	 */
	public void MyDoPostRequest(String url, String json, final JsonObjectListener listener){
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject jsonObject) { 
						listener.OnSuccess(jsonObject);
					}
				},
				new Response.ErrorListener() {
					@Override
					  public void onErrorResponse(VolleyError volleyError) {
					  listener.OnFailure(new ErrorReson(500, volleyError.getMessage()));
					  }
				});
		queue.add(request);
	}
	
	
	/**
	 * Issues a request with no body and passes the parsed JSONObject through. Failures map to code
	 * 500 with the Volley message, which may be null.
	 */
	public  void doGetRequest(String url, final JsonObjectListener listener){
		LogUtils.e(getClass().getName(), " url :" + url);

		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonObject) {
				LogUtils.e(getClass().getName(), "response:" + jsonObject.toString());
				if (listener != null) {
					listener.OnSuccess(jsonObject);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError volleyError) {
				if (listener != null) {
					listener.OnFailure(new ErrorReson(500, volleyError.getMessage()));
				}
			}
		});
		queue.add(request);
	}
	
	
	
	 public interface SimpleSuccessListener{
		 void onSuccess(Object obj);
		 void onFailure(ErrorReson reason);
	 }
	 
	 /**
	  * Unlike doGetRequest, the body is not parsed: the response is handed to onSuccess as a
	  * String.
	  */
	 public void doGetNotJson(String url,final SimpleSuccessListener listener){
		LogUtils.e(getClass().getName(), " url: " + url);

		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				LogUtils.e(getClass().getName(), "response: " + response);
				if(listener != null){
					listener.onSuccess(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (listener != null) {
					listener.onFailure(new ErrorReson(500, volleyError.getMessage()));
				}
			}
		});
		queue.add(request);
	}
	/**
	 * The listener must be non-null, since it is called without a check.
	 */
	private void doOnErrorCode(int code, String msg,JsonObjectListener listener){
		listener.OnFailure(new ErrorReson(code, msg));
	}
	

	
	/**
	 * 去掉字符串中斜杠前的反斜杠后重新解析为JSONObject
	 */
	private JSONObject file_direction_repair(String in) throws JSONException {
		// Copies every character forward over the same array except a backslash before a slash,
		// and next ends as the kept length. For example {"p":"a\/b"} becomes {"p":"a/b"} before it
		// is parsed again; any other escape, such as \n or \\, is kept whole.
		char[]strc=in.toCharArray();
		char repl='\\';
		int next=0;
		// A backslash in the last position is dropped, because neither branch copies it. In "\\/"
		// the first backslash is followed by another, so both are copied and the slash after them
		// is kept too.
		for (int i = 0; i < strc.length; i++) {
			if(strc[i]!=repl){
				strc[next++]=strc[i];
			}else if(i+1<strc.length&&strc[i+1]!='/'){
				strc[next++]=strc[i++];
				strc[next++]=strc[i];
			}
		}
		// Only the first next characters are valid; the tail of the array still holds stale
		// characters from the original string.
		in=new String(strc, 0,next);
		return new JSONObject(in);
	}
	
	/**
	 * Volley scales the decoded image to fit within maxWidth by maxHeight and uses 4 bytes per
	 * pixel. Any error is reported as code -1.
	 */
	void doGetBitmap(String url, int maxWidth, int maxHeight, final OnEntityConnectListener<Bitmap> listener){
			 ImageRequest request_image=new ImageRequest(
					 url, new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(final Bitmap response) {
							listener.OnSuccess(response);
						}
					},maxWidth, maxHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.OnFailure(new ErrorReson(-1, "下载图片失败"));
						}
					});
			 queue.add(request_image);
		
	}
	public void getBitmapFromNet(String url, final OnEntityConnectListener<Bitmap> listener){
		LogUtils.e("Bitmap Fetch", "URL : " + url);

		// A max width and height of 0 tell Volley to decode at full size, and RGB_565 halves
		// memory against ARGB_8888 by dropping alpha.
		ImageRequest imageRequest = new ImageRequest(
				url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
					listener.OnSuccess(bitmap);
					}
				}, 0, 0, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.OnFailure(new ErrorReson(-2, "Request Net Fail"));
					}
				});
		// Uses the same 10-second initial timeout as doGetEntityConnect, since full-size image
		// downloads can take longer than Volley's default allows.
		imageRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(imageRequest);
	
	}
}
