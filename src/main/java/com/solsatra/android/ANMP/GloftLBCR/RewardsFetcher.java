/*
 * Fetches rewards from the ad server, parses the JSON reply and reports through RewardsCallback. A
 * status of 0 with items gives one onItem per item, then one onComplete. Network errors, bad JSON,
 * error statuses and empty lists end in onFailure. If parsing breaks partway through, onFailure
 * follows the onItem calls already made.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import org.json.JSONArray;
import org.json.JSONObject;

final class RewardsFetcher implements Runnable {	

	  private String gameCode;
	  private int langIndex;
	  private RewardsCallback callback;
	
	  RewardsFetcher(String gameCode, int langIndex, RewardsCallback callback) {
		  this.gameCode = gameCode;
		  this.langIndex = langIndex;
		  this.callback = callback;
	  }
	
	  public final void run() {
		  try {
			  // langIndex 2 yields lang=FR. An index outside languageCodes throws here and is
			  // reported by the catch below.
			  String igpAddr = AdManager.serverUrl + "redir/rewards.php?action=retrieveItems&game_code=" + gameCode + "&game_ver=" + javax.microedition.c.e.aui + "&lang=" + AdManager.languageCodes[langIndex] + "&androidid=" + com.solsatra.android.wrapper.DeviceInfo.getAndroidId() + "&user=" + com.solsatra.android.wrapper.DeviceInfo.getDeviceId() + "&hdidfv=" + com.solsatra.android.wrapper.DeviceInfo.getHdidfv();
			  String res = com.solsatra.android.wrapper.DeviceInfo.httpGet(igpAddr);
				  
			  // httpGet returning null becomes onFailure(-1) with a network hint.
			  if (res != null) {    			
				  JSONObject resObj = new JSONObject(res);
				  int status = resObj.getInt("status");
				
				  if (status == 0) {
					  JSONArray itemsArray = resObj.getJSONArray("items");
					  for (int i = 0; i < itemsArray.length(); i++) {
						  JSONObject itemObj = itemsArray.getJSONObject(i);
						  int id = itemObj.getInt("id");
						  String itemCode = itemObj.getString("type");
						  int amount = itemObj.getInt("amount");
						  int isInstall = itemObj.getInt("isInstall");
										  
						  String targetGame = itemObj.getString("destGameCode");
						  String creation = itemObj.getString("creation");
					  
						  callback.onItem(id, itemCode, amount, isInstall, targetGame, creation);
					  }
					
					  // A status of 0 with an empty list becomes onFailure(0, "No items
					  // retrieved."), and the "message" object is read only when there are items.
					  if (itemsArray.length() != 0) {
						  JSONObject messageObj = resObj.getJSONObject("message");
						  String title = messageObj.getString("title");
						  String message = messageObj.getString("content");
						  callback.onComplete(title, message);
					  } else {
						  callback.onFailure(status, "No items retrieved.");
					  }
		
				  } else {
					  // Status != 0. (error occurred)                            
					  String message = resObj.getString("message");
					  // On an error status, "message" is read as a plain string, not the
					  // title/content object used on success.
					  callback.onFailure(status, message);
				  }
		          
			  } else {
				  callback.onFailure(-1, "Response is null. Check your network connection.");
			  }
		        
		  } catch (Exception e) {            
			  // Any exception, including a missing JSON key or an exception thrown by a callback,
			  // becomes onFailure(-1, ...), so onFailure can come after onComplete.
			  callback.onFailure(-1, "Exception occured: " + e.getMessage());
		  }
		  
		  // Runs after every outcome, success or failure.
		  System.gc();
	 }	  
 }
