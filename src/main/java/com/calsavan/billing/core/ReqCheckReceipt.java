/*
 * Verifies a purchase by posting its signed data, signature and charge code as a URL-encoded form
 * to a receipt server, then reports the outcome to the Unity object "Billing". Callers run
 * execute(purchaseData, signature, chargeCode). doInBackground passes these to reqGET, which
 * blocks on the HTTP call off the main thread. The result goes back only through UnitySendMessage,
 * carrying the charge code, and never through the task's return value.
 */
package com.calsavan.billing.core;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ReqCheckReceipt extends AsyncTask<String, String, String> {
	

	
	public void reqGET(String mstrPurchaseData, String mstrDataSignature, String chargeCode) {
		
		
		try {
			// The endpoint comes from the system property "receipt.url" when it is set, and from
			// the built-in default otherwise.
			URL url = new URL(System.getProperty("receipt.url", "http://203.0.113.10/receipt/Receipt.aspx"));
			
	        HttpClient httpClient = new DefaultHttpClient();
	        		
	        HttpPost httpPost = new HttpPost(url.toURI());
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("Func", "ReceiptGoogle"));
	        nameValuePairs.add(new BasicNameValuePair("signature", mstrDataSignature));
	        nameValuePairs.add(new BasicNameValuePair("chargecode", chargeCode));
	        // The purchase data is Base64-encoded before posting. Base64.DEFAULT inserts line
	        // breaks, which the form encoding then escapes.
	        nameValuePairs.add(new BasicNameValuePair("signeddata", Base64.encodeToString(mstrPurchaseData.getBytes(), Base64.DEFAULT)));

	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
	        httpPost.setEntity(entity);
	        
	        HttpResponse response = httpClient.execute(httpPost);
	        HttpEntity responseEntity = response.getEntity();
	        
	        InputStream is = responseEntity.getContent();
	        
	        int ch;
	        StringBuffer answer = new StringBuffer();
	        
	        while((ch = is.read()) != -1){
	            answer.append((char) ch);
	        }
	        
	        // Success requires the body to equal exactly "1". Any other text, including "1"
	        // followed by a newline or an empty body, is reported as an error.
	        if(answer.toString().compareTo("1") == 0){
	            //받아온 서버 응답값을 서버 응답값을 활용함
	        	Log.d("unity", "ReqCheckReceiptGoogle : Check Receipt Success!!! ======");
	        	UnityPlayer.UnitySendMessage("Billing", "onPuchasesComplete", chargeCode);
	        }
	        else{
	            //받아온 서버 응답값을 서버 에러값을 활용함
	        	Log.d("unity", "ReqCheckReceiptGoogle : Check Receipt Fail!!! ======");
	        	UnityPlayer.UnitySendMessage("Billing", "onPuchasesError", chargeCode);
	        	
	        }

		}catch (Exception ex) {
			
			// Any failure, such as a bad URL, a network error or a read error, still sends
			// onPuchasesError, so Unity always gets an answer for this charge code.
			UnityPlayer.UnitySendMessage("Billing", "onPuchasesError", chargeCode);
			ex.printStackTrace();
		}

	
	}

	@Override
	protected String doInBackground(String... params) {
		// Expects at least three parameters. With fewer, indexing throws here, outside reqGET's
		// catch, so no Unity message is sent.
		reqGET(params[0], params[1], params[2]);
		return null;
	}

	
	
	
}
