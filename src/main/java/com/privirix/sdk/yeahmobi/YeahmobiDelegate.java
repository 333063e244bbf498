/*
 * Loads ads from the Yeahmobi SDK and serves them to AdditionManager. onCreate reads a numeric app
 * id and comma-separated slot ids from manifest data, and prepareADs starts one ad load per slot
 * on the UI thread. onAdReceive wraps each returned ad in a click handler stored in
 * mAdClickHandlers. queryAdInfo emits every stored ad's JSON under shuffled index keys, and
 * clickAd opens the destination for an ad_id that a caller passes back.
 */
package com.privirix.sdk.yeahmobi;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IADSupport;
import com.yeahmobi.android.common.AdClickHandler;
import com.yeahmobi.android.common.AdManager;
import com.yeahmobi.android.common.AdResponse;
import com.yeahmobi.android.common.IAdInfo;
import com.yeahmobi.android.common.OnAdReceiveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class YeahmobiDelegate extends QCAddition implements IADSupport,OnAdReceiveListener {

	private AdManager adManager;
	
	/**
	 * Keys are the composite ids built in onAdReceive, and entries are only ever added.
	 */
	private Map<String,AdClickHandler> mAdClickHandlers = new HashMap<String,AdClickHandler>(); //关联关系
	
	/**
	 * Read inside the runnable that clickAd posts, so it holds the id from the latest call.
	 */
	private String clickAdid;
	
	private String slotids = "";
	
	private String  appid = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be numeric, because prepareADs parses it with Long.parseLong.
		appid = ToolUtil.FindManifestData("YeahmobiSdk_AppID");
		
		slotids = ToolUtil.FindManifestData("YeahmobiSdk_SlotIds");
		
		prepareADs();
	}
	
	//预加载Ads信息
	public void prepareADs(){
		
		// For "101,102" two managers are created; an empty string splits to one empty element,
		// which makes parseLong throw NumberFormatException.
		String[] vSlotIds = slotids.split(",");
		for(int i=0;i<vSlotIds.length;i++){
			long slotId = Long.parseLong(vSlotIds[i]);
			
			// SDK 初始化参数
			adManager = new AdManager(ToolUtil.currentActivity);
			//Ad请求成功后，执行操作的接口
			adManager.setAdReceiveListener(this);
			adManager.setAppId(Long.parseLong(appid)); //广告主注册APP得到的id
			adManager.setSlotId(slotId);	//广告位Id
			adManager.setAdNum(200);
			
			//ad请求
			final AdManager slotAdManager = adManager;
			// The final local keeps this slot's manager for the deferred runnable, since the field
			// is reassigned on the next iteration.
			ToolUtil.runOnUIThread(new Runnable() {
				public void run(){
					slotAdManager.loadAd();
				}
			});
			
		}
		
	}
	
	//查询广告信息，按随机顺序返回
	@Override
	public void queryAdInfo(Map<String,String> argMap){
		
		Map<String, String> params = new HashMap<String, String>();  
		
		// Indices already handed out, so each ad gets a distinct key in 0..size-1.
		List<Integer> indexs = new ArrayList<Integer>();
		
		int index;
		Iterator<Map.Entry<String, AdClickHandler>> iter = mAdClickHandlers.entrySet().iterator();
		int size = mAdClickHandlers.size();
		boolean exist = false;
		while (iter.hasNext()) {
			Map.Entry<String, AdClickHandler> entry = iter.next();
			String key = entry.getKey();
			AdClickHandler val = entry.getValue();
			
			IAdInfo adinfo = val.getmAdInfo();
			
			// Draws again until the index is unused; with three ads the keys end up as some order
			// of 0, 1 and 2.
			do{
				Random rdm = new Random(System.currentTimeMillis());
				index = Math.abs(rdm.nextInt()) % size;
				exist = indexs.contains(index);
			}while(exist);
			
			indexs.add(index);
			
			try {
				clickAdid = key;
				
				JSONObject json = new JSONObject(adinfo.getAdJsonStr());
				json.put("ad_id", key);
				
				params.put(String.valueOf(index), json.toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//返回广告
		AdditionManager.handleEvent("ad", QCErrorCode.SUCCESS.ordinal(),params);
		
		// Reloads when the stored ad count is no more than the slot count, for example two ads and
		// two slots.
		String[] vSlotIds = slotids.split(",");
		//重新获取ads
		if(size <= vSlotIds.length)
			prepareADs();
		
	}

	//当点击广告时调用
	@Override
	public void clickAd(Map<String,String> argMap){
		// A missing ad_id becomes "", which only matches a handler stored under that key.
		clickAdid =  argMap.containsKey("ad_id") ? argMap.get("ad_id") : "";
		
		ToolUtil.runOnUIThread(new Runnable() {
			public void run(){
				AdClickHandler mAdClickHandler = null;
				if(mAdClickHandlers.containsKey(clickAdid)){
					mAdClickHandler = mAdClickHandlers.get(clickAdid);
				}
				if(mAdClickHandler != null)
					mAdClickHandler.jumpToClickDestinationUrl();
			}
		}); 
		
	}
	
	@Override
	public void onAdReceive(List<AdResponse> AdResponses) {
		// 为每个广告创建点击处理器
		for(int i=0;i<AdResponses.size();i++){
			
			AdResponse ad = AdResponses.get(i);
			
			AdClickHandler adClickHandler = new AdClickHandler(ToolUtil.currentActivity);
			adClickHandler.setAdInfo(ad);
			adClickHandler.setWebViewShow(true);
			
			try {
				JSONObject json = new JSONObject(ad.getAdJsonStr());
				String adid = json.getString("ad_id");
				// For id "abc" with 250-character JSON the key becomes "abc_250", which is the
				// ad_id that queryAdInfo emits.
				adid += "_" + String.valueOf(json.toString().length());
				mAdClickHandlers.put(adid,adClickHandler);
			} catch (JSONException e) {
				// An ad without ad_id gets no handler and is never shown.
				e.printStackTrace();
			}
			
		} 
		
	}

	/**
	 * Failures raise no event, so callers only see ads that arrived earlier.
	 */
	@Override
	public void onAdFail(String errorMsg) {
	}
}
