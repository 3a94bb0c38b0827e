/*
 * Fetches pending reward items for one game from the rewards server and reports them through
 * RewardsCallback. run() builds a query from the game code, a version value, the language code at
 * langIndex and three device identifiers, then parses the JSON reply. On success it calls
 * onItemReceived per item followed by onMessageReceived. Each failure path ends in
 * onRetrieveFailed.
 */
package com.solsatra.android.GAND.GloftLCEF;

import com.solsatra.android.wrapper.DeviceInfo;
import org.json.JSONArray;
import org.json.JSONObject;

final class RewardsRetrieveTask implements Runnable
{
    private String gameCode;
    private int langIndex;
    private RewardsCallback callback;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    RewardsRetrieveTask(String gameCode, int langIndex, RewardsCallback callback) {
        this.gameCode = gameCode;
        this.langIndex = langIndex;
        this.callback = callback;
    }

    //-------------------------------------------------------------------------
    public final void run() {

        try {
            // The query values are appended as they are; langIndex must be a valid index into
            // SplashScreenActivity.languageCodes, or the exception is caught below and reported as
            // status -1.
            String responseStr = SplashScreenActivity.fetchUrl("https://rewards.example/redir/rewards.php?action=retrieveItems&game_code=" + gameCode + "&game_ver=" + javax.microedition.c.e.aui + "&lang=" + SplashScreenActivity.languageCodes[langIndex] + "&androidid=" + DeviceInfo.getAndroidId() + "&user=" + com.solsatra.android.wrapper.DeviceInfo.getDeviceId() + "&hdidfv=" + DeviceInfo.getHdidfv());
            // A null reply is reported as status -1 with a network message.
            if( responseStr != null) {
                JSONObject rewardsObj = new JSONObject( responseStr );
                int status = rewardsObj.getInt("status");
                // Status 0 means success; any other status is passed on with the server's
                // "message" string.
                if( status == 0 ) {
                    JSONArray itemsArray = rewardsObj.getJSONArray("items");
                    // Every field is required; a missing key throws, so items before it have
                    // already been delivered when the failure is reported.
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonObject = itemsArray.getJSONObject(i);
                        int itemId = jsonObject.getInt("id");
                        String type = jsonObject.getString("type");
                        int amount = jsonObject.getInt("amount");
                        int isInstall = jsonObject.getInt("isInstall");
                        String destGameCode = jsonObject.getString("destGameCode");
                        String creation = jsonObject.getString("creation");
                        callback.onItemReceived(itemId, type, amount, isInstall, destGameCode, creation);
                    }
                    // With items, the reply's message object follows them, e.g. two items give two
                    // onItemReceived calls and then one onMessageReceived; with none,
                    // onRetrieveFailed gets status 0 and "No items retrieved.".
                    if( itemsArray.length() != 0 ) {
                        JSONObject messageObj = rewardsObj.getJSONObject("message");
                        String title = messageObj.getString("title");
                        String content = messageObj.getString("content");
                        callback.onMessageReceived(title, content);
                    } else {
                        callback.onRetrieveFailed(status, "No items retrieved.");
                    }
                } else {
                    String message = rewardsObj.getString("message");
                    callback.onRetrieveFailed(status, message);
                }
            } else {
                callback.onRetrieveFailed(-1, "Response is null. Check your network connection.");
            }
        }
        catch(Exception e) {
            // Any exception, including JSON parse errors, becomes status -1 with the exception's
            // message appended.
            callback.onRetrieveFailed(-1, "Exception occured: " + e.getMessage());
        }
        // Runs after every path, success or failure.
        System.gc();
    }
}//EOC
