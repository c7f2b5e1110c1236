/*
 * Runs a message through a recursive S/MIME handler that decrypts, decompresses and removes
 * signatures, then returns either the unwrapped message or the original. Each call builds a new
 * handler from the security services factory. Certificates found in the message are passed to the
 * key and certificate workflow. Each S/MIME layer event adds a layer info entry to a list kept in
 * the caller's State under SMIME_LAYERS_STATE_NAME. The result string asks the pipeline to stop
 * when the message was replaced and to go on otherwise.
 */
package com.calvoria.android.common.mail.handler;

import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.MailUtils;
import mitm.common.mail.handler.MessageHandler;
import mitm.common.mail.handler.MessageHandlerResult;
import mitm.common.mail.handler.MessageHandlerResultImpl;
import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.smime.SMIMEInspector;
import mitm.common.security.smime.handler.CertificateCollectionEvent;
import mitm.common.security.smime.handler.RecursiveSMIMEHandler;
import mitm.common.security.smime.handler.SMIMEHandler;
import mitm.common.security.smime.handler.SMIMEHandlerEventListener;
import mitm.common.security.smime.handler.SMIMEHandlerException;
import mitm.common.security.smime.handler.SMIMELayerInfo;
import mitm.common.security.smime.handler.SMIMELayerInfoImpl;
import mitm.common.util.Check;
import mitm.common.util.State;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMIMEMessageHandler implements MessageHandler 
{
	private final static Logger logger = LoggerFactory.getLogger(SMIMEMessageHandler.class);
	
	/*
	 * The name of the MessageHandler
	 */
	public final static String NAME = SMIMEMessageHandler.class.getName();
	
	/**
	 * The state name in which the smime layers info are stored
	 */
	public final static String SMIME_LAYERS_STATE_NAME = SMIMEMessageHandler.class.getName() + "#Layers";

	/*
	 * Restricts the depth of SMIME parts which can be processed.
	 */
	private int MAX_SMIME_RECURSION = 32;

	/*
	 * The certificate collection event listener
	 */
	private final CertificateCollectionEvent certificateCollectionEvent = new CertificateCollectionEventImpl();

	/**
	 * Both collaborators are required; the constructor rejects null for either.
	 */
	private final PKISecurityServicesFactory pKISecurityServicesFactory;
	private final KeyAndCertificateWorkflow keyAndCertificateWorkflow;
	
	public SMIMEMessageHandler(PKISecurityServicesFactory pKISecurityServicesFactory, KeyAndCertificateWorkflow keyAndCertificateWorkflow) 
	{
		Check.notNull(pKISecurityServicesFactory, "pKISecurityServicesFactory");
		Check.notNull(keyAndCertificateWorkflow, "keyAndCertificateWorkflow");
		
		this.pKISecurityServicesFactory = pKISecurityServicesFactory;
		this.keyAndCertificateWorkflow = keyAndCertificateWorkflow;
	}

    /**
     * Name of the handler
     */
	@Override
    public String getName() {
        return NAME;
    }

	/**
	 * Creates and stores an empty LinkedList on first use, so later events against the same State
	 * append to that one list instead of replacing it.
	 */
	private List<SMIMELayerInfo> getLayers(State state){
		List<SMIMELayerInfo> smimeLayers = state.get(SMIME_LAYERS_STATE_NAME, List.class);
		
		if (smimeLayers == null) {
			smimeLayers = new LinkedList<>();
			state.set(SMIME_LAYERS_STATE_NAME, smimeLayers);
		}

		return smimeLayers;
	}
	
	/**
	 * Called through the listener for each layer event. It records the inspector and whether the
	 * handler found no decryption key, appending entries in the order the events arrive.
	 */
	private void onSMIMEHandlerEvent(SMIMEHandler smimeHandler, SMIMEInspector smimeInspector, State state) {
		SMIMELayerInfo layerInfo = 
			new SMIMELayerInfoImpl(smimeInspector, smimeHandler.isDecryptionKeyNotFound());

		getLayers(state).add(layerInfo);
	}	
	
	@Override
	public MessageHandlerResult handleMessage(MimeMessage message, State state) throws MessagingException
	{
		try {
			// A new handler per call keeps handler settings and per-message state apart between
			// messages; only the certificate listener instance is shared.
			RecursiveSMIMEHandler smimeHandler = new RecursiveSMIMEHandler(pKISecurityServicesFactory.createPKISecurityServices());

			smimeHandler.setAddInfo(false);
			smimeHandler.setDecrypt(true);
			smimeHandler.setDecompress(true);
			// Caps nested S/MIME processing at the depth held in MAX_SMIME_RECURSION, 32.
			smimeHandler.setMaxRecursion(MAX_SMIME_RECURSION);

			smimeHandler.setRemoveSignature(true);
			
			smimeHandler.setScanAttachments(false);

			// Certificates the handler collects go through the shared listener to
			// certificatesEvent.
			smimeHandler.setCertificatesEventListener(certificateCollectionEvent);
			
			// These header names are handed to the handler as its protected headers.
			smimeHandler.setProtectedHeaders(new String[]{"subject", "to", "cc", "from", "reply-to"});

			// The listener is bound to this call's State, so layer info ends up in the caller's
			// State rather than in a field of the handler.
			MimeMessage handleResult = smimeHandler.handlePart(message, new SMIMEInspectorEventListenerImpl(state));
			
			// A null result means the handler did not change the message. The original then passes
			// on with "calvoria:next". A non-null result is validated before it replaces the input.
			if (handleResult != null) {
				MailUtils.validateMessage(handleResult);
				message = handleResult;
			}

			// Next handler
			String result = "calvoria:next";
			
			if (handleResult != null) {
				// prevent any other handler from running
				result = "calvoria:stop";
			}
			
			return new MessageHandlerResultImpl(message, result);
			
		} catch (SMIMEHandlerException e) {
			// Both checked exception types are wrapped in a MessagingException carrying the same
			// message.
			throw new MessagingException("Error in RecursiveSMIMEHandler", e);
		} catch (IOException e) {
			throw new MessagingException("Error in RecursiveSMIMEHandler", e);
		} 
	}	
	
	/**
	 * Certificates are added with a null token. Any Throwable is logged and swallowed, so a
	 * failure to store certificates never aborts handling of the message.
	 */
	private void certificatesEvent(Collection<? extends X509Certificate> certificates) throws CertificateException
	{
		try {
			keyAndCertificateWorkflow.addCertificates(certificates, null /* token */);
		}
		catch(Throwable t) {
			logger.error("Error while adding certificates from message.", t);
		}
	}
	
	/**
	 * Forwards each certificate event to the outer instance's certificatesEvent.
	 */
	private class CertificateCollectionEventImpl implements CertificateCollectionEvent
	{
		@Override
		public void certificatesEvent(Collection<? extends X509Certificate> certificates)
		throws CertificateException 
		{
			SMIMEMessageHandler.this.certificatesEvent(certificates);
		}
	}
	
	/**
	 * Holds the State of a single handleMessage call and forwards each layer event with that
	 * State.
	 */
	private class SMIMEInspectorEventListenerImpl implements SMIMEHandlerEventListener
	{
		private final State state;

		SMIMEInspectorEventListenerImpl(State state) {
			super();
			this.state = state;
		}
		
		@Override
		public void onSMIMEHandlerEvent(SMIMEHandler smimeHandler,
				SMIMEInspector smimeInspector)
		{
			SMIMEMessageHandler.this.onSMIMEHandlerEvent(smimeHandler, smimeInspector, state);
		}
	}		
}
