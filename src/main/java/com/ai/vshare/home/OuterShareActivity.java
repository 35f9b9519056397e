/*
 * Forwards each intent it gets, whether at creation or as a new intent, to HomeActivity with the
 * same action and extras, then finishes. The single-top, new-task and clear-top flags let an
 * existing HomeActivity take the intent in place instead of stacking a new one.
 */
package com.ai.vshare.home;

import android.content.Intent;
import android.os.Bundle;

import com.ai.vshare.base.BaseActivity;

public class OuterShareActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forwardToHome(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		forwardToHome(intent);
	}

	private void forwardToHome(Intent intent) {
		Intent forwardIntent = new Intent();
		forwardIntent.setAction(intent.getAction());
		if (intent.getExtras() != null){
			forwardIntent.putExtras(intent.getExtras());
		}
		forwardIntent.setClass(this, HomeActivity.class);
		forwardIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A launch failure is swallowed, and finish still runs.
		try {
			startActivity(forwardIntent);
		} catch (Exception e) {

		}
		finish();
	}

	@Override
	public final String getPageId() {
		return "outs";
	}

	@Override
	public final String getCategory() {
		return "outs";
	}
}
