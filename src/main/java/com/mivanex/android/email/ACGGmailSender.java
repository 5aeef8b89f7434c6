/*
 * Builds one JavaMail Session in the constructor and reuses it for every send. The sender is that
 * session's Authenticator, so the stored user and password answer the server's login. sendMail
 * composes a MimeMessage on a new thread: plain text without details, or a two-part multipart with
 * the details as a text file. Exactly one listener callback runs on that same thread, so a
 * listener that changes views must move to the UI thread itself.
 */
package com.mivanex.android.email;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail by authenticated SMTP through Gmail's server. The system properties mail.smtp.host,
 * mail.smtp.port and mail.smtp.ssl.enable, when set, point it at another SMTP server.
 */
public class ACGGmailSender extends Authenticator {
	private static final String DEFAULT_HOST = "smtp.gmail.com";
	private static final String DEFAULT_PORT = "465";
	private static final String ATTACHMENT_NAME = "details.txt";

	private String mUser;
	private String mPassword;
	private Session mSession;

	public ACGGmailSender(String _user, String _password) {
		mUser = _user;
		mPassword = _password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		// The system properties are read once, here, so changing them later affects only senders
		// created afterwards.
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", DEFAULT_HOST));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", DEFAULT_PORT));
		props.setProperty("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
		props.setProperty("mail.smtp.auth", "true");

		// getInstance, unlike getDefaultInstance, gives each sender its own Session bound to these
		// properties and to this authenticator.
		mSession = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(mUser, mPassword);
	}

	/**
	 * Sends the mail on a new thread, then tells the listener of the outcome on that thread.
	 * @param _recipients comma-separated addresses
	 * @param _ccs comma-separated addresses, or null for none
	 * @param _detailsToAttach text attached as a file, or null for no attachment
	 */
	public void sendMail(final String _subject, final String _body, final String _sender, final String _recipients, final String _ccs,
			final ACGEmailWrapper.EmailSendListener _listener, final String _detailsToAttach) {
		new Thread() {
			@Override
			public void run() {
				try {
					MimeMessage message = new MimeMessage(mSession);
					message.setFrom(new InternetAddress(_sender));
					// InternetAddress.parse splits the comma-separated list and throws on a
					// malformed address; that exception ends in emailFailed.
					message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(_recipients));
					if (_ccs != null) {
						message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(_ccs));
					}
					message.setSubject(_subject);

					if (_detailsToAttach == null) {
						message.setText(_body);
					} else {
						// The body is added as the first part and the details as the second;
						// setFileName makes the second part arrive as details.txt.
						MimeBodyPart text = new MimeBodyPart();
						text.setText(_body);
						MimeBodyPart attachment = new MimeBodyPart();
						attachment.setText(_detailsToAttach);
						attachment.setFileName(ATTACHMENT_NAME);

						MimeMultipart multipart = new MimeMultipart();
						multipart.addBodyPart(text);
						multipart.addBodyPart(attachment);
						message.setContent(multipart);
					}

					Transport.send(message);
				} catch (Exception e) {
					if (_listener != null) {
						_listener.emailFailed(e);
					}
					// Returning here keeps emailSent from also running after a failure.
					return;
				}

				if (_listener != null) {
					_listener.emailSent();
				}
			}
		}.start();
	}
}
