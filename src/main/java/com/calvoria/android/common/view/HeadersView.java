/*
 * Fills a header panel from a MimeMessage: subject, first sender, the To and Cc lists, the sent
 * date, and every raw header with its name in bold. setMimeMessage is the entry point. It binds
 * the child views once, then reads each field through a helper that logs any MessagingException
 * and returns null. A field's view is made visible only when a non-blank value results. Tapping
 * the outer group shows or hides the raw header section.
 */
package com.calvoria.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoria.android.application.R;

import java.util.Date;
import java.util.Enumeration;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.HeaderUtils;
import mitm.common.util.Check;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for showing selected headers of an email message.
 */
public class HeadersView extends LinearLayout
{
    /**
     * Character budget for one recipient line; once the next address would go past it, the
     * remaining addresses are summed up as a count.
     */
    private static final int MAX_RECIPIENT_LENGTH = 120;

    private static final Logger logger = LoggerFactory.getLogger(HeadersView.class);

    private boolean initialized;
    private TextView subjectView;
    private TextView fromView;
    private TextView toLabel;
    private TextView toView;
    private TextView ccLabel;
    private TextView ccView;
    private TextView dateView;
    private ViewGroup rawHeadersGroup;
    private ViewGroup outerGroup;
    private TextView rawHeadersView;

    public HeadersView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Runs on the first setMimeMessage; toggleRawHeaders and showRawHeaders check their group for
     * null because they can be called before this.
     */
    private void init()
    {
        if (initialized) {
            return;
        }

        subjectView = findViewById(R.id.headersViewSubject);
        fromView = findViewById(R.id.headersViewFrom);
        toLabel = findViewById(R.id.headersViewToLabel);
        toView = findViewById(R.id.headersViewTo);
        ccLabel = findViewById(R.id.headersViewCcLabel);
        ccView = findViewById(R.id.headersViewCc);
        dateView = findViewById(R.id.headersViewDate);
        outerGroup = findViewById(R.id.headersViewOuterGroup);
        rawHeadersGroup = findViewById(R.id.headersViewRawHeadersGroup);
        rawHeadersView = findViewById(R.id.headersViewRawHeaders);

        // Tapping anywhere in the outer group shows or hides the raw headers.
        outerGroup.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                toggleRawHeaders();
            }
        });

        initialized = true;
    }

    private String getFriendlyAddress(Address address)
    {
        // The descriptive personal name of the sender will be decoded if necessary (also email)
        return  HeaderUtils.decodeTextQuietly(address.toString());
    }

    private String getSubjectQuietly(MimeMessage mimeMessage)
    {
        String subject;

        try {
            // Note: the subject will always be an unfolded (if required) and decoded (if required) string
            subject = mimeMessage.getSubject();
        }
        catch(MessagingException ex) {
            logger.error("Error getting subject", ex);

            subject = null;
        }

        return subject;
    }

    /**
     * Only the first From address is shown; a null or empty array leaves the result null.
     */
    private String getFromQuietly(MimeMessage mimeMessage)
    {
        String from = null;

        try {
            Address fromAddresses[] = mimeMessage.getFrom();

            if (ArrayUtils.isNotEmpty(fromAddresses))
            {
                from = getFriendlyAddress(fromAddresses[0]);
            }
        }
        catch (MessagingException ex) {
            logger.error("Error getting from", ex);
        }

        return from;
    }

    /**
     * Returns null when the header is absent or reading it fails; addRecipients treats null the
     * same as an empty array.
     */
    private Address[] getRecipientsQuietly(MimeMessage mimeMessage, Message.RecipientType type)
    {
        Address recipients[] = null;

        try {
            recipients = mimeMessage.getRecipients(type);
        }
        catch(MessagingException ex) {
            logger.error("Error getting recipient " + type, ex);
        }

        return recipients;
    }

    /**
     * With no recipients, the label and list keep their current visibility, so this method only
     * ever shows them.
     */
    private void addRecipients(Address[] recipients, TextView toLabel, TextView toView)
    {
        if (ArrayUtils.isNotEmpty(recipients))
        {
            StrBuilder friendlyList = new StrBuilder();

            for (int i = 0; i < recipients.length; i++)
            {
                String friendlyAddress = getFriendlyAddress(recipients[i]);

                // The check leaves out the ", " separator. With addresses of 50, 50 and 30
                // characters, 0+50 and 50+50 both pass, which gives 102 characters. Then
                // 102+30=132 exceeds 120, so the "more" text is appended with 3-2=1. A first
                // address longer than 120 gives only the "more" text, with the full count.
                if (friendlyList.length() + friendlyAddress.length() > MAX_RECIPIENT_LENGTH)
                {
                    friendlyList.append(getResources().getString(R.string.headers_view_more, recipients.length - i));

                    break;
                }
                else {
                    friendlyList.appendSeparator(", ", i).append(HeaderUtils.decodeTextQuietly(friendlyAddress));
                }
            }

            toView.setText(friendlyList.toString());

            toLabel.setVisibility(View.VISIBLE);

            toView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the short date and short time styles of the default locale and time zone; a message
     * without a sent date gives null.
     */
    private String getDateQuietly(MimeMessage mimeMessage)
    {
        String dateString = null;

        try {
            // Note: the sent date should never contain encoded text
            Date date = mimeMessage.getSentDate();

            if (date != null) {
                dateString = FastDateFormat.getDateTimeInstance(FastDateFormat.SHORT, FastDateFormat.SHORT)
                        .format(date);
            }
        }
        catch(MessagingException ex) {
            logger.error("Error getting date", ex);
        }

        return dateString;
    }

    /**
     * Lists headers in the message's order, one per line, and skips null entries; if a
     * MessagingException occurs, the view keeps its previous text.
     */
    private void setRawHeaders(MimeMessage mimeMessage)
    {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            Enumeration<Header> headers = mimeMessage.getAllHeaders();

            // first becomes true after the first header is written, so every later header gets a
            // newline before it and the first does not.
            boolean first = false;

            while (headers.hasMoreElements())
            {
                Header header = headers.nextElement();

                if (header == null) {
                    continue;
                }

                String name = header.getName();

                // Note: the decode is quiet so in case of errors the result will have been as best as possible
                // decoded.
                //
                String value = HeaderUtils.decodeTextQuietly(header.getValue());

                if (!first) {
                    first = true;
                }
                else {
                    builder.append('\n');
                }

                SpannableString nameString = new SpannableString(name + ": ");

                // The bold span covers the name and the ": " after it, but not the value appended
                // next.
                nameString.setSpan(new StyleSpan(Typeface.BOLD), 0, nameString.length(), 0);

                builder.append(nameString);

                builder.append(value);
            }

            rawHeadersView.setText(builder);
        }
        catch (MessagingException ex) {
            logger.error("Error getting headers", ex);
        }
    }

    private void setSubject(MimeMessage mimeMessage)
    {
        // trimToNull turns a blank or whitespace-only subject into null, so its view stays hidden;
        // setFrom and setDate follow the same rule.
        String subject = StringUtils.trimToNull(getSubjectQuietly(mimeMessage));

        if (subject != null) {
            subjectView.setText(subject);
            subjectView.setVisibility(View.VISIBLE);
        }
    }

    private void setFrom(MimeMessage mimeMessage)
    {
        String from = StringUtils.trimToNull(getFromQuietly(mimeMessage));

        if (from != null) {
            fromView.setText(from);
            fromView.setVisibility(View.VISIBLE);
        }
    }

    private void setDate(MimeMessage mimeMessage)
    {
        String date = StringUtils.trimToNull(getDateQuietly(mimeMessage));

        if (date != null) {
            dateView.setText(date);
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until init has bound the group.
     */
    public void showRawHeaders(boolean show)
    {
        if (rawHeadersGroup != null) {
            rawHeadersGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggles the visibility of the headers view
     */
    public void toggleRawHeaders() {
        if (rawHeadersGroup != null) {
            ViewUtils.toggleVisibility(rawHeadersGroup);
        }
    }

    public void setMimeMessage(MimeMessage mimeMessage)
    {
        // A null message is rejected here, before any view is touched.
        Check.notNull(mimeMessage, "message");

        init();

        setSubject(mimeMessage);
        setFrom(mimeMessage);
        addRecipients(getRecipientsQuietly(mimeMessage, Message.RecipientType.TO), toLabel, toView);
        addRecipients(getRecipientsQuietly(mimeMessage, Message.RecipientType.CC), ccLabel, ccView);
        setDate(mimeMessage);
        setRawHeaders(mimeMessage);
    }
}
