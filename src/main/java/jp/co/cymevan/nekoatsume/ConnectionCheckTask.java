/*
 * Checks on a background thread whether the info page URL answers with a status below 400, and
 * reports the result to InfoPageLoader through markReachable or markUnreachable. A message is set
 * before the request and cleared once it finishes.
 */
package jp.co.cymevan.nekoatsume;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ConnectionCheckTask extends AsyncTask<Void, Void, Void> {
	final InfoPageLoader owner;

	ConnectionCheckTask(InfoPageLoader a) {
		owner = a;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpResponse res;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(owner.url);
		
		try {			
			res = httpClient.execute(request);
			if (res.getStatusLine().getStatusCode() >= 400) {
				owner.markUnreachable();
			} else {
				owner.markReachable();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		owner.clearMessage();
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute()
	{
		owner.setMessage("通信中・・・");
		super.onPreExecute();
	}
}
