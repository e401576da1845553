package com.sybevex.starkitchensink.sms;

import android.net.Uri;

/**
 * The SMS content provider watched by SMSObserver.
 */
public class SMSConstant {

	public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
