// Stand-in for the Facebook SDK's share dialog, which can't be had here: it asks the
// PackageManager whether the Facebook app is installed and hands the share to that app by an
// intent.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class FacebookDialog {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public enum ShareDialogFeature { SHARE_DIALOG }

	/** The share handed to the Facebook app. */
	public static class PendingCall {
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * This stub only checks that the Facebook app is installed and ignores the features. The SDK
	 * also checks that the installed app supports the requested dialog.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * This stub starts the intent without asking for a result, unlike the SDK, which starts it for
	 * a result.
	 */
	public PendingCall present() {
		activity.startActivity(intent);
		return new PendingCall();
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link = "", picture = "", description = "", caption = "", name = "";

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) { this.link = link; return this; }
		public ShareDialogBuilder setPicture(String picture) { this.picture = picture; return this; }
		public ShareDialogBuilder setDescription(String description) { this.description = description; return this; }
		public ShareDialogBuilder setCaption(String caption) { this.caption = caption; return this; }
		public ShareDialogBuilder setName(String name) { this.name = name; return this; }

		public FacebookDialog build() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(FACEBOOK_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + caption + "\n" + description + "\n" + link + "\n" + picture);
			return new FacebookDialog(activity, intent);
		}
	}
}
