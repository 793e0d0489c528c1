package com.selrano.noticias.gigya;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;

public class GigyaManager {
	
	private static boolean isFacebookSessionValid = false;
	private final static String GIGYA_PLATFORM_KEY = "YOUR_GIGYA_API_KEY";
	public static GSAPI gsFacebookAPI;
	
	/**
	 * Checks if the Gigya session for provider Facebook is valid or not
	 * @return Returns a boolean - "true" if session is valid else "false"
	 */
	public static boolean isGigyaFacebookSessionValid()
	{		
		return isFacebookSessionValid;
	}

	public static GSAPI getGsFacebookAPI() {
		return gsFacebookAPI;
	}

	public static void loginToFacebook(GSResponseListener resListener, GigyaResponseItem responseItem){
    	
    	gsFacebookAPI = new GSAPI(GIGYA_PLATFORM_KEY, responseItem.getContext());
    	GSObject loginParams = new GSObject();
    	loginParams.put("provider", "facebook");
    	
    	try {
			gsFacebookAPI.login(loginParams, resListener, responseItem);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
    }
	
	public static void setFacebookSession(boolean isGigyaFacebookSessionValid){
		isFacebookSessionValid = isGigyaFacebookSessionValid;

	}
	
	/**
	 * This updates the session for a provider
	 * @param providerType - Provider Type
	 * @param errorCode - Error Code
	 */
		
	public static void updateProviderSessionStatus(int providerType,int errorCode)
	{
		switch(providerType)
		{
		// Facebook
		case 1:
			if(!isSessionExpired(errorCode)){
				setFacebookSession(true);	
			}
			else{
				setFacebookSession(false);
			}
			break;
		
			
		default:
				break;
		}
	}
	
	/**
	 * Checks if the session for a provider should be expired or not based on Error code
	 * @param errorCode Error Code
	 * @return Returns a boolean - "true" if session should be expired else "false"
	 */
	public static boolean isSessionExpired(int errorCode)
	{
		switch(errorCode)
		{
			case 200001:
			case 403000:
			case 403001:
			case 403009:
			case 403011:
			case 403012:
			case 403030:
			case 500014:
			case 500024:
				return true;
			default:
				return false;
		}

	}
}
