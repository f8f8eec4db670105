/*
 * Sets up app-wide state when the process starts: after the base onCreate runs, it switches off
 * two runtime flags and fills GameActivity's static resource-id fields with this app's drawable,
 * icon and string ids, so shared game code can look up app-specific images and texts. It also
 * supplies a key string built from several literal pieces.
 */
package com.selnedor.hammer;

import com.selnedor.game.GameActivity;
import com.selnedor.game.GameApp;
import com.selnedor.game.shared.RuntimeConfiguration;

public class Application extends GameApp 
{
	public void onCreate() 
	{
		super.onCreate();

		// Both flags are static, so turning them off applies to the whole process and to anything
		// that reads RuntimeConfiguration after this point.
		RuntimeConfiguration.USE_CRYSTAX = false;
		RuntimeConfiguration.USE_GNUSTL_SHARED = false;

		// These ids are stored only after super.onCreate returns, so any code that runs inside the
		// base onCreate still sees the values these fields held before.
		GameActivity.R_DEFAULT_2X = R.drawable.default_2x;
		GameActivity.R_ICON = R.mipmap.ic_launcher;
		GameActivity.R_APP_BILLING_NOT_SUPPORTED_MESSAGE = R.string.app_billing_not_supported_message;
		GameActivity.R_APP_BILLING_NOT_SUPPORTED_TITLE = R.string.app_billing_not_supported_title;
		GameActivity.R_APP_DATA_PATH = R.string.app_data_path;
		GameActivity.R_APP_FLURRY_ID = R.string.app_flurry_id;
		GameActivity.R_APP_GOOGLE_ADS_ID = R.string.app_google_ads_id;
		GameActivity.R_APP_POCKET_CHANGE_ID = R.string.app_pocket_change_id;
		GameActivity.R_APP_FACEBOOK_ID = R.string.app_facebook_id;
		GameActivity.R_APP_NAME = R.string.app_name;
		GameActivity.R_APP_RESTORING_TRANSACTIONS = R.string.app_restoring_transactions;
		GameActivity.R_APP_SOUNDS_PATH = R.string.app_sounds_path;
		GameActivity.R_APP_CANNOT_CONNECT_TITLE = R.string.app_cannot_connect_title;
		GameActivity.R_APP_CANNOT_CONNECT_MESSAGE = R.string.app_cannot_connect_message;
		GameActivity.R_APP_LEARN_MORE = R.string.app_learn_more;
		GameActivity.R_APP_HELP_URL = R.string.app_help_url;
		GameActivity.R_APP_CHARTBOOST_ID = R.string.app_chartboost_id;
		GameActivity.R_APP_CHARTBOOST_SIGNATURE = R.string.app_chartboost_signature;
	}
	
	public void onTerminate()
	{
		super.onTerminate();
	}
	
	/**
	 * The key is five literals joined in the order 0, 1, 2, 3, 4, which differs from their
	 * declaration order (0, 2, 1, 4, 3), so the pieces must be joined exactly as the return
	 * statement does.
	 */
	protected String publicKey() 
	{
	      String key_part0 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsKG8YeFFiHj+";
	      String key_part2 = "R/0THMvEwhAEAJnZh6NbP0ozxQkmoNvLl9OGfOOkt3ITBn076rn1+qDUBGO/4Jh/n";
	      String key_part1 = "ZGOdvPZ1/1T9WW22uxBqQQq1uPPqJaG6pA++uGediXgSgpThcuDcDXB7frx5RayqjCTdh1xtZQ3ZBb97RH036SJKEsA+Ts1tc";
	      String key_part4 = "Fca8T65QeFG8NWHE2QnCaOOryoNcLdtbglY8m8ImZJj0noMbCu+VG1LPPL1B1OuSDAXwFN+Yh0XIjharpAQd3PRwIDAQAB";
	      String key_part3 = "0x/LwcmXqjVDR8p1hXBhLJ0AtUI2+TcudapxVarhLXOA1YsYR1PqYmhmGPFqrzDYlr0il7wzLu8s9lo1";
	      
	      return key_part0 + key_part1 + key_part2 + key_part3 + key_part4;
	}	
}
