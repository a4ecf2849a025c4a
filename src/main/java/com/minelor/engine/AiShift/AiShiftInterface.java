/*
 * Bridges the game to the ELva chat service SDK for its support screens, and also holds a native
 * init and release pair. aishiftLoginUser stores the player's name, server and user id in the SDK.
 * AiShiftShowFAQ builds a metadata map from the info entries, sets the same three identity values
 * from info, and opens the FAQ screen. AiShiftContactUs opens that screen with fixed options after
 * overwriting the identity with empty strings. purge hands releaseJNI to the game's GL queues, so
 * native teardown runs there rather than on the caller's thread.
 */
package com.minelor.engine.AiShift;

import android.util.Log;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.minelor.engine.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AiShiftInterface{
    private static final String TAG = "AiShiftInterface";
    
    public static void init() {
        initJNI();
    }

    private static native void initJNI();
    
    /**
     * The same finalizer is queued on each GL queue that exists, so it is queued once per queue
     * present. Nothing is queued when there is no game activity.
     */
    public static void purge() {
       Runnable runnableFinalizer = new Runnable() {
           public void run() {
               releaseJNI();
           }
       };
       if (GameActivity.gameActivity != null){
           if (GameActivity.gameActivity.uGLThread != null){
               GameActivity.gameActivity.uGLThread.queueEvent(runnableFinalizer);
           }
           if (GameActivity.gameActivity.mGLView != null){
               GameActivity.gameActivity.mGLView.queueEvent(runnableFinalizer);
           }
       }
    }

    private static native void releaseJNI();
    
        
    public static void aishiftLoginUser(String serverId, String uid, String userName) {

        ELvaChatServiceSdk.setUserName( userName );
        ELvaChatServiceSdk.setServerId( serverId );
        ELvaChatServiceSdk.setUserId( uid );
    }
    
    /**
     * Opens the FAQ screen with both the contact button flag and the conversation flag set to "1".
     */
    public static void AiShiftContactUs(HashMap<String, Object> info, String[] tagArray) {

        if (tagArray != null && tagArray.length > 0){
            info.put("hs-tags", tagArray);
        }

        HashMap<String, Object> options = new HashMap<String, Object>();
        HashMap<String, Object> metadataMap = new HashMap<String, Object>();
        metadataMap.put("testUdid", "123456789");
        options.put("elva-custom-metadata", metadataMap);
        options.put("showContactButtonFlag", "1");
        options.put("showConversationFlag", "1");

        // The SDK identity is overwritten with empty strings before the screen opens, which
        // replaces whatever aishiftLoginUser set.
        ELvaChatServiceSdk.setUserName( "" );
        ELvaChatServiceSdk.setUserId( "" );
        ELvaChatServiceSdk.setServerId( "" );

        ELvaChatServiceSdk.showFAQs(options);
        return ;
    }


    public static void AiShiftShowFAQ(HashMap<String, Object> info, String[] tagArray) {
        HashMap<String, Object> options = new HashMap<String, Object>();
        HashMap<String, Object> metadataMap = new HashMap<String, Object>();

        // Only the first tag is used: {"a","b"} becomes the list ["a"] under elva-tags. A null or
        // empty array adds no tag.
        if (tagArray != null && tagArray.length > 0){
            List<String> tagList = new ArrayList<String>();
            tagList.add( tagArray[0] );
            metadataMap.put("elva-tags", tagList);
         }
        // Each value is cast to String, so an info entry holding another type throws
        // ClassCastException. A missing key just stores null.
        metadataMap.put("Open UDID", (String) info.get("Open UDID"));
        metadataMap.put("PlayerID", (String) info.get("PlayerID"));
        metadataMap.put("PlayerName", (String) info.get("PlayerName"));
        metadataMap.put("Server", (String) info.get("Server"));
        metadataMap.put("Version", (String) info.get("Version"));
        metadataMap.put("Register UDID", (String) info.get("Register UDID"));
        metadataMap.put("Register time", (String) info.get("Register time"));
        metadataMap.put("language", (String) info.get("language"));
        metadataMap.put("device_type", (String) info.get("device_type"));
        metadataMap.put("os_version", (String) info.get("os_version"));
        metadataMap.put("Payment amount", (String) info.get("Payment amount"));
        metadataMap.put("IP", (String) info.get("IP"));
        metadataMap.put("Trial account", (String) info.get("Trial account"));
        String vipLevel = (String) info.get("vipLevel");
        metadataMap.put("vipLevel", vipLevel);
        metadataMap.put("app_id", (String) info.get("app_id"));        
        metadataMap.put("user_id", (String) info.get("user_id"));      
        
        
        options.put("elva-custom-metadata", metadataMap);
        options.put("showContactButtonFlag", "1");        
        // Integer.getInteger reads the system property named by the vipLevel string, not the
        // string's own number, and its result is only logged.
        Integer vipLevelProperty = Integer.getInteger((String) info.get("vipLevel"));
        // parseInt throws NumberFormatException when vipLevel is missing or not a number, so
        // showFAQs is not reached in that case.
        int vipLevelNum = Integer.parseInt(vipLevel);
        if ( vipLevelProperty!=null )
        {
            Log.i("aihelpvipLevel", vipLevelProperty.toString());
            
        }
        else
        {         
            Log.i("aihelpvipLevel", "nultest");
        }
        // The conversation entry is offered only from VIP level 9: "9" adds showConversationFlag,
        // while "8" leaves it out.
        if ( vipLevelNum >= 9)
        {
            options.put("showConversationFlag", "1");
        }
        
        ELvaChatServiceSdk.setUserName( (String) info.get("PlayerName") );
        ELvaChatServiceSdk.setUserId( (String) info.get("PlayerID") );
        ELvaChatServiceSdk.setServerId( (String) info.get("Server") );
        ELvaChatServiceSdk.showFAQs(options);
        return ;
    }
}
