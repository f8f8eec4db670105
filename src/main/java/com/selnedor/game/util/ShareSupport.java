package com.selnedor.game.util;

import android.app.Activity;
import android.content.Intent;

public class ShareSupport
{
	private static final int SHARE_REQUEST_CODE = 0x5348;

	private final Activity m_activity;

	public ShareSupport(Activity activity) {
		m_activity = activity;
	}

	/** True when the result answers a share request of this helper. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == SHARE_REQUEST_CODE;
	}
}
