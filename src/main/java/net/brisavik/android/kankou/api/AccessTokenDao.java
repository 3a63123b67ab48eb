/*
 * Thin wrapper that holds an Android context and hands every token operation to
 * RidAuthLoginManager, which does the actual storage.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

import calvizo.rid.auth.RidAuthLoginManager;

final class AccessTokenDao {
    private final Context mContext;
    private static final String SP_ACCESS_TOKEN = "access_token";

    
    public AccessTokenDao(Context context) {
    	mContext = context;
  	}
    public void saveAccessToken(final String accessToken) {
    	RidAuthLoginManager.saveAccessToken(mContext, accessToken);
    }

    public String getAccessToken() {
    	return RidAuthLoginManager.getAccessToken(mContext);
    }
    
    public void removeAccessToken() {
    	// Removal works by saving a null token; there is no separate delete call.
    	RidAuthLoginManager.saveAccessToken(mContext,null);
   	}
          
    /**
     * Reports the library's login state rather than checking whether a token string is stored.
     */
    public boolean isAccessTokenAvailable() {
    	return RidAuthLoginManager.isLogin(mContext);
    }      
}
