/*
 * Sends a MIME message over SMTP with JavaMail, configured from an SMTPAccountSettings instance
 * held for the object's life. Each send call maps the settings onto session properties, opens an
 * SMTP transport and delivers to the given addresses. Once connected, the transport is closed
 * whether delivery succeeds or fails. On success it shows a toast and finishes the calling
 * activity on its UI thread; on failure it logs and rethrows.
 */
package com.calvoria.android.application.javamailsend.impl;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.javamailsend.JavamailSender;
import com.calvoria.android.application.settings.SMTPAccountSettings;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class JavamailSenderImpl implements JavamailSender {
    private static final String TAG = JavamailSenderImpl.class.getSimpleName();
    /**
     * Runs toast tasks off the caller's thread; each task only posts back to the UI thread.
     */
    private ExecutorService es = Executors.newCachedThreadPool();
    /**
     * Replaced on every send and read later by queued toast tasks, so it holds the most recent
     * caller.
     */
    private Activity activity;
    private final SMTPAccountSettings smtpAccountSettings;

    public JavamailSenderImpl(final SMTPAccountSettings smtpAccountSettings) {
        this.smtpAccountSettings = smtpAccountSettings;
    }

    @Override
    public void send(Activity activity, MimeMessage mimeMessage, Set<InternetAddress> addresses) throws MessagingException {
        this.activity = activity;
        Properties props = new Properties();

        // setProp skips null values, so a setting that returns null leaves JavaMail's default for
        // that key.
        setProp(props, "mail.smtp.auth", smtpAccountSettings.isAuthenticate());
        setProp(props, "mail.smtp.starttls.enable", smtpAccountSettings.isEnableStartTLS());
        setProp(props, "mail.smtp.starttls.required", smtpAccountSettings.isStartTLSRequired());
        setProp(props, "mail.smtp.ssl.enable", smtpAccountSettings.isEnableSSL());
        setProp(props, "mail.smtp.auth.ntlm.domain", smtpAccountSettings.getNTLMDomain());
        // Settings hold seconds while JavaMail reads milliseconds, so a timeout of 30 becomes
        // 30000.
        setProp(props, "mail.smtp.connectiontimeout", smtpAccountSettings.getConnectionTimeout() * 1000);
        setProp(props, "mail.smtp.timeout", smtpAccountSettings.getTimeout() * 1000);
        setProp(props, "mail.smtp.auth.login.disable", smtpAccountSettings.isDisableAuthLogin());
        setProp(props, "mail.smtp.auth.plain.disable", smtpAccountSettings.isDisableAuthPlain());
        setProp(props, "mail.smtp.auth.digest-md5.disable", smtpAccountSettings.isDisableAuthDigest());
        setProp(props, "mail.smtp.auth.ntlm.disable", smtpAccountSettings.isDisableAuthNTLM());
        setProp(props, "mail.smtp.ssl.checkserveridentity", true);

        // This branch trusts every host and turns off the identity check set just above, so it
        // must stay after that line.
        if (smtpAccountSettings.isSkipSSLTrustCheck()) {
            setProp(props, "mail.smtp.ssl.trust", "*");
            setProp(props, "mail.smtp.ssl.checkserveridentity", false);
        }

        // Written as a string and without the null check, so debug is always set explicitly.
        props.setProperty("mail.debug", Boolean.toString(smtpAccountSettings.isDebug()));

        Session session = Session.getInstance(props);
        Transport transport = session.getTransport("smtp");

        // Connecting outside the try means a failed connect propagates directly and never reaches
        // the finally close.
        transport.connect(
                smtpAccountSettings.getHost(),
                smtpAccountSettings.getPort(),
                smtpAccountSettings.getUsername(),
                smtpAccountSettings.getPassword());

        try {
            transport.sendMessage(mimeMessage, addresses.toArray(new InternetAddress[]{}));
            toast(R.string.compose_message_successfully_sent_msg);
            activity.runOnUiThread(() -> activity.finish());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Only MessagingException or unchecked exceptions can reach here, so rethrowing fits
            // the declared throws clause.
            throw e;
        } finally {
            transport.close();
        }
    }

    /**
     * Goes through the executor and then runOnUiThread, because a Toast has to be shown on the UI
     * thread.
     */
    private void toast(final int id) {
        es.submit(() -> activity.runOnUiThread(() -> {
            Toast.makeText(activity, activity.getString(id), Toast.LENGTH_LONG).show();
        }));
    }

    private void setProp(Properties props, String key, Object value) {
        if (value != null) {
            props.put(key, value);
        }
    }

}
