/*
 * Sends a crash, web error or debug report by email. The email type picks the subject, recipients
 * and CCs from ACGConfig.EmailConfig. When a context is given, the message body gets device and
 * user header lines added in front. ACGGmailSender then sends it from the configured sender
 * account, with the listener passed through.
 */
package com.mivanex.android.email;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.utils.ACGUtils;

/*
 * Email wrapper allows sending email so other app essential objects can automatically send emails
 */
public class ACGEmailWrapper {
	
	/* Email actor interface */
	public interface EmailSendListener
    {
	    public void emailSent();
	    public void emailFailed(Exception _e);
    }
	
	/**
	 * Type of email
	 */
	public enum EmailType{
		CRASH,
		WEB,
		DEBUG
	}
	
	public static void sendEmail(final Context _context, String _message, final EmailType _type, final EmailSendListener _listener, String _detailsToAttach){
		String subject;
		String recipients;
		String ccs;
		// A null _type throws NullPointerException here, before any case runs.
		switch(_type){
			case CRASH:
				subject = ACGConfig.EmailConfig.getCrashSubjectLine();
				recipients = ACGConfig.EmailConfig.getCrashRecipients();
				ccs = ACGConfig.EmailConfig.getCrashCCs();
				break;
			case DEBUG:
				subject = ACGConfig.EmailConfig.getDebugSubjectLine();
				recipients = ACGConfig.EmailConfig.getDebugRecipients();
				ccs = ACGConfig.EmailConfig.getDebugCCs();
			break;
			case WEB:
				subject = ACGConfig.EmailConfig.getWebErrorSubjectLine();
				recipients = ACGConfig.EmailConfig.getWebErrorRecipients();
				ccs = ACGConfig.EmailConfig.getWebErrorCCS();
				break;
			// Never reached for the three declared constants; it lets the compiler see subject,
			// recipients and ccs as always assigned.
			default:
				subject = ACGConfig.EmailConfig.getCrashSubjectLine();
				recipients = ACGConfig.EmailConfig.getCrashRecipients();
				ccs = ACGConfig.EmailConfig.getCrashCCs();
		}
		
		// With a null context, the message is sent exactly as given, with no header lines.
		if(_context != null){
			_message = "Version: " + ACGUtils.getRunningApplicationVersionInfo(_context) +
					"\nDevice: " + ACGUtils.getUUID(_context) +
					"\n" + ACGUtils.getDeviceInfo() +
					"\n\n" + _message;
			
			// If the "username" key is missing, getString returns null and no user line is added.
			SharedPreferences simplexPrefs = _context.getSharedPreferences("simplex_auth", Context.MODE_PRIVATE);
			String simplex = simplexPrefs.getString("username", null);
			if(simplex != null){
				// Prepended after the version block, so the user line ends up first in the body.
				_message = "User:" + simplex + "\n" + _message;
			}
		}
		
		ACGGmailSender sender = new ACGGmailSender(ACGConfig.EmailConfig.getEmailSenderEmail(), ACGConfig.EmailConfig.getEmailSenderPassword());
		sender.sendMail(subject, _message, ACGConfig.EmailConfig.getEmailSenderEmail(), recipients, ccs, _listener, _detailsToAttach);
	}
}
