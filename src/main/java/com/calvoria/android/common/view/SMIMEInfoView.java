/*
 * Shows the S/MIME layers of a message as a summary block plus one tappable row per layer, then
 * fills in signature and error status once background validation ends. setSMIMELayers inflates the
 * rows and starts a SignerValidationTask. That task runs updateSMIMEInfo inside a transaction,
 * which inspects each layer, sets the shared signed, valid, signersEmails and failureMessage
 * fields, and attaches an SMIMELayerExtraInfo tag to each layer. refresh then reads those fields
 * and tags to color the rows and set the icons. The transaction manager, key store and validator
 * factory must be set before setSMIMELayers, and the context must be an Activity because the
 * progress indicator is toggled through it.
 */
package com.calvoria.android.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.CertificateDetailsActivity;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.security.smime.SMIMELayerExtraInfo;
import com.j256.ormlite.misc.TransactionManager;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.KeyIdentifier;
import mitm.common.security.certificate.X500PrincipalInspector;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.cms.KeyTransRecipientId;
import mitm.common.security.cms.RecipientInfo;
import mitm.common.security.smime.handler.SMIMELayerInfo;
import mitm.common.security.smime.handler.SMIMELayerInspector;
import mitm.common.util.BigIntegerUtils;
import mitm.common.util.Check;
import mitm.common.util.CollectionUtils;
import mitm.common.util.HexUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMIMEInfoView extends LinearLayout 
{
    private static final Logger logger = LoggerFactory.getLogger(SMIMEInfoView.class);
       
    private ViewGroup encryptionGroup;
    private ViewGroup signatureGroup;
    private ViewGroup layersGroup;
        
    private TextView encryptionAlgorithmView;
    private TextView smimeInfoViewSignatureInfoView;
    private TextView smimeInfoViewErrorMessageView;
    private ImageView signatureStatusIcon;
    /**
     * Created once in the constructor and used to inflate one smime_layers_row per layer.
     */
    LayoutInflater inflater;
    
    private List<SMIMELayerInfo> layers;
    /**
     * Links each layer to its inflated row so refresh can restyle the row after validation; keyed
     * by the layer object itself.
     */
    private Map<SMIMELayerInfo, ViewGroup> layerViewGroups;
    
    /*
     * Used to keep track if all properties of this class have been initialized
     * so we only have to do it once.
     */
    private boolean initialized;
    
    /**
     * These three collaborators are read by the validation task and must be set through the
     * setters before setSMIMELayers starts it.
     */
    TransactionManager transactionManager;
    KeyAndCertStore keyAndCertStore;
    PKITrustCheckCertificateValidatorFactory certificateValidatorFactory;
    
    /**
     * Results of updateSMIMEInfo: signed is true if any layer is signed, valid starts true and
     * turns false if any signed layer fails validation, and failureMessage joins all layer
     * problems with "; ".
     */
    private List<String> signersEmails;
    private boolean signed;
    private boolean valid;
    private String failureMessage;
    private SignerValidationTask signerValidationTask;
    
    public SMIMEInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        inflater = LayoutInflater.from(context);

    }
    
    /**
     * Looks up child views by id, so it only works once the layout's children exist; it is called
     * lazily from setSMIMELayers rather than from the constructor.
     */
    private void init()
    {
        if (initialized) {
            return;
        }
        
        encryptionGroup = (ViewGroup)findViewById(R.id.smimeInfoViewEncryptionGroup);
        signatureGroup = (ViewGroup)findViewById(R.id.smimeInfoViewSignatureGroup);
        layersGroup = (ViewGroup)findViewById(R.id.smimeInfoViewLayersGroup);

        encryptionAlgorithmView = (TextView)findViewById(R.id.smimeInfoViewEncryptionAlgorithm);
        smimeInfoViewSignatureInfoView = (TextView)findViewById(R.id.smimeInfoViewSignatureInfo);
        smimeInfoViewErrorMessageView = (TextView)findViewById(R.id.smimeInfoViewErrorMessage);
        
        signatureStatusIcon = (ImageView)findViewById(R.id.smimeInfoViewSignatureIcon);

        final ViewGroup layersGroupExpandGroup = (ViewGroup)findViewById(R.id.smimeInfoViewLayersExpandGroup);
        final ImageView layersStateIcon = (ImageView)findViewById(R.id.smimeInfoViewLayersExpandIcon);
                
        // Tapping the header toggles the layer list; the icon's selected state doubles as the
        // expanded flag, so both must flip together.
        layersGroupExpandGroup.setOnClickListener(new View.OnClickListener() 
        {   
            @Override
            public void onClick(View v) 
            {
                if (layersStateIcon.isSelected()) {
                    layersGroup.setVisibility(View.GONE);
                    layersStateIcon.setSelected(false);
                } 
                else {
                    layersGroup.setVisibility(View.VISIBLE);
                    layersStateIcon.setSelected(true);
                }
            }
        });
                                
        initialized = true;
    }
    
    /**
     * Passes the certificate's thumbprint rather than the certificate itself, and tells
     * CertificateDetailsActivity to look it up in the CERTIFICATE store. Any failure, including
     * computing the thumbprint, is only logged.
     */
    private void showCertificateDetails(X509Certificate certificate)
    {
        try {
            String thumbprint = X509CertificateInspector.getThumbprint(certificate);
            
            /*
             * show certificate details in CertificateDetailsActivity
             */
            Intent intent = new Intent(getContext(), CertificateDetailsActivity.class);
            intent.putExtra("thumbprint", thumbprint);
            intent.putExtra("store", CertificateStore.CERTIFICATE);
            getContext().startActivity(intent);
        }
        catch(Exception e) {
            logger.error("Error viewing certificate details.", e);
        }
    }
    
    /**
     * A null tag means updateSMIMEInfo has not processed this layer yet, so a loading toast is
     * shown instead. When the tag is set, no signers gives a toast, one certificate opens its
     * details directly, and several open a chooser list.
     */
    private void showSigners(SMIMELayerInfo layerInfo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        
        List<String> signerList = new LinkedList<String>();
        
        SMIMELayerExtraInfo layerExtraInfo = (SMIMELayerExtraInfo)layerInfo.getTag();
        
        if (layerExtraInfo != null)
        {
            final List<X509Certificate> signingCertificates = layerExtraInfo.getLayerInspector().getSigningCertificates();
            
            if (CollectionUtils.isNotEmpty(signingCertificates))
            {
                // signerList is built in the same order as signingCertificates, so a dialog item
                // index maps straight to its certificate.
                for (X509Certificate signingCertificate : signingCertificates)
                {
                    signerList.add(X509CertificateInspector.getSubjectFriendly(signingCertificate));
                }
            }
            
            if (CollectionUtils.isEmpty(signingCertificates)) {
                Toast.makeText(getContext(), getResources().getString(R.string.smime_info_no_signing_certs), Toast.LENGTH_SHORT).show();
            }
            else if (CollectionUtils.getSize(signingCertificates) == 1) {
                showCertificateDetails(signingCertificates.get(0));
            }
            else {
                /*
                 * More than one signer so we need to ask which certificate has to be shown
                 */
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() 
                {   
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        showCertificateDetails(signingCertificates.get(which));
                    }
                };
                
                builder.setTitle(R.string.smime_info_signers_dialog_title);
                builder.setItems(CollectionUtils.toArray(signerList, String.class), onClickListener);
                
                builder.create().show();
            }
        }
        else {
            Toast.makeText(getContext(), getResources().getString(R.string.smime_info_loading), Toast.LENGTH_SHORT).show();
        }
    }
    
    private SpannableString createBoldSpannable(String text)
    {
        SpannableString boldText = new SpannableString(text);
        // Spans the whole string, so the bold style covers exactly the label text that is
        // appended.
        boldText.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), 0);
        
        return boldText;
    }
    
    /**
     * Nothing is shown when the layer has no recipients. Only key-transport recipients are listed;
     * others are logged and skipped.
     */
    private void showEncryptionRecipients(SMIMELayerInfo layerInfo)
    {
        Collection<RecipientInfo> recipientInfoList = layerInfo.getEncryptionRecipients();
        
        if (CollectionUtils.isNotEmpty(recipientInfoList)) 
        {
            SpannableStringBuilder message = new SpannableStringBuilder();
            
            boolean appendNewline = false;

            for (RecipientInfo recipientInfo : recipientInfoList)
            {
                KeyIdentifier keyIdentifier = recipientInfo.getRecipientId();
                
                if (!(keyIdentifier instanceof KeyTransRecipientId)) {
                    logger.warn("keyIdentifier is-not-a KeyTransRecipientId");
                    continue;
                }

                // The flag puts a blank line between entries but not before the first; e.g. two
                // recipients give "Issuer: … Encr. Algo: …" then "\n\n" then the second "Issuer:
                // …" block.
                if (appendNewline) {
                    message.append("\n\n");
                }
                else {
                    appendNewline = true;
                }
                
                KeyTransRecipientId keyTransRecipientId = (KeyTransRecipientId)keyIdentifier;
                
                // Missing values become empty text: defaultString turns null into "", and serial
                // and key id are hex encoded with no separator.
                message.append(createBoldSpannable("Issuer: ")).
                append(StringUtils.defaultString(X500PrincipalInspector.getFriendly(keyTransRecipientId.getIssuer())));

                message.append(createBoldSpannable("\nSerial: ")).
                append(BigIntegerUtils.hexEncode(keyTransRecipientId.getSerialNumber(), ""));

                message.append(createBoldSpannable("\nSubj. KeyId: ")).
                append(HexUtils.hexEncode(keyTransRecipientId.getSubjectKeyIdentifier(), ""));

                message.append(createBoldSpannable("\nEncr. Algo: ")).
                append(StringUtils.defaultString(recipientInfo.getKeyEncryptionAlgorithmOID()));
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            
            builder.setTitle(R.string.smime_info_encryption_recipients_dialog_title);
            builder.setMessage(message);
            
            builder.create().show();
        }
    }
    
    /**
     * Signed takes precedence over encrypted and compressed when labelling, and the row click
     * follows the same order; compressed rows get a label but ignore taps.
     */
    private void prepareLayerView(final SMIMELayerInfo layerInfo, ViewGroup layerViewGroup)
    {
        TextView layerTypeView = (TextView)layerViewGroup.findViewById(R.id.smimeLayersViewRowLayerType);
        
        if (layerInfo.isSigned())
        {
            layerTypeView.setText(R.string.smime_info_signed);

            ImageView signatureIcon = (ImageView)layerViewGroup.findViewById(R.id.smimeLayersViewRowSignatureIcon);
            signatureIcon.setVisibility(VISIBLE);
        }
        else if (layerInfo.isEncrypted()) {
            layerTypeView.setText(getContext().getString(R.string.smime_info_encrypted, layerInfo.getEncryptionAlgorithm()));
        }
        else if (layerInfo.isCompressed()) {
            layerTypeView.setText(R.string.smime_info_compressed);
        }
        
        OnClickListener onClickListener = new OnClickListener() 
        {   
            @Override
            public void onClick(View view) 
            {   
                if (layerInfo.isSigned()) {
                    showSigners(layerInfo);
                }
                else if (layerInfo.isEncrypted()) {
                    showEncryptionRecipients(layerInfo);
                }
            }
        };
                
        layerViewGroup.setOnClickListener(onClickListener);
    }
    
    /**
     * Must receive a non-null list, since its size sizes the map. Each call adds new rows to
     * layersGroup and starts a new validation task, with the progress indicator on until refresh
     * turns it off.
     */
    public void setSMIMELayers(List<SMIMELayerInfo> layers)
    {
        this.layers = layers;
        
        layerViewGroups = new HashMap<SMIMELayerInfo, ViewGroup>(layers.size());
                
        init();
                
        for (SMIMELayerInfo layerInfo : layers)
        {
            // If several layers are encrypted, the summary shows the algorithm of the last one in
            // the list.
            if (layerInfo.isEncrypted())
            {
                encryptionGroup.setVisibility(VISIBLE);
                encryptionAlgorithmView.setText(layerInfo.getEncryptionAlgorithm());
            }
            
            if (layerInfo.isSigned())
            {
                signatureGroup.setVisibility(VISIBLE);
                smimeInfoViewSignatureInfoView.setVisibility(VISIBLE);
            }
            
            // Inflated with a null parent, so the row is attached only by the addView below.
            ViewGroup layerViewGroup = (ViewGroup)inflater.inflate(R.layout.smime_layers_row, null);
            
            prepareLayerView(layerInfo, layerViewGroup);

            layerViewGroups.put(layerInfo, layerViewGroup);
            
            layersGroup.addView(layerViewGroup);
        }

        enableProgressBar(true);
        
        signerValidationTask = new SignerValidationTask();
        signerValidationTask.execute();
    }
    
    private void enableProgressBar(boolean value)
    {
        ((Activity) getContext()).setProgressBarIndeterminateVisibility(value);
    }
    
    /**
     * Invoked from the task's onFinally hook, after call() either returns or throws. If
     * updateSMIMEInfo did not complete, valid may still hold its default false, and layers without
     * a tag are skipped below.
     */
    private void refresh()
    {
        enableProgressBar(false);
        
        if (signed)
        {
            /*
             * TODO: show email only once
             */
            smimeInfoViewSignatureInfoView.setText(getContext().getString(
                    R.string.smime_info_signed_by, StringUtils.join(signersEmails, ", ")));
            
            // Signers are gathered from all signed layers in order, so the same address can appear
            // more than once.
            smimeInfoViewSignatureInfoView.setTextColor(getResources().getColor(valid ? 
            		R.color.smime_info_validSignature_color : R.color.smime_info_invalidSignature_color));
        }
        
        // Only a non-empty message makes the error view visible; nothing here hides it again.
        if (StringUtils.isNotEmpty(failureMessage)) {
        	smimeInfoViewErrorMessageView.setVisibility(View.VISIBLE);
        	smimeInfoViewErrorMessageView.setText(failureMessage);
        }
        
        // TODO: maybe update image even if no signature
        signatureStatusIcon.setImageResource(valid ? R.drawable.certificate_status_valid : R.drawable.certificate_status_invalid);
        
        // Layers without a tag were not reached by updateSMIMEInfo and keep the styling set by
        // prepareLayerView.
        for (SMIMELayerInfo layerInfo : layers)
        {               
            SMIMELayerExtraInfo layerExtraInfo = (SMIMELayerExtraInfo)layerInfo.getTag();
            
            if (layerExtraInfo == null) {
                logger.warn("Extra info is null");
                continue;
            }
            
            // Every layer got a row in setSMIMELayers, so a missing row fails fast through
            // Check.notNull.
            ViewGroup layerViewGroup = layerViewGroups.get(layerInfo);
            Check.notNull(layerViewGroup, "layerView");
            
            TextView layerTypeView = (TextView)layerViewGroup.findViewById(R.id.smimeLayersViewRowLayerType);
            
            // show an error color only when there is an error
            if (layerExtraInfo.getLayerInspector().isError())
            {
                layerTypeView.setTextColor(getResources().getColor(R.color.smime_info_invalidSignature_color));
            }
            
            // An inspector error has already reddened the label for any layer type. For signed
            // layers, validity picks the row icon and an invalid signature reddens the label; for
            // encrypted layers, only a missing decryption key does.
            if (layerInfo.isSigned())
            {
                ImageView signatureIcon = (ImageView)layerViewGroup.findViewById(R.id.smimeLayersViewRowSignatureIcon);
            	
                if (!layerExtraInfo.getLayerInspector().isValid()) {
                    layerTypeView.setTextColor(getResources().getColor(R.color.smime_info_invalidSignature_color));
                    signatureIcon.setImageResource(R.drawable.certificate_status_invalid);
                }
            	else {
            		signatureIcon.setImageResource(R.drawable.certificate_status_valid);
            	}
            }
            else if (layerInfo.isEncrypted()) {
            	if (layerInfo.isDecryptionKeyNotFound()) {
            		layerTypeView.setTextColor(getResources().getColor(R.color.smime_info_invalidSignature_color));
            	}
            }
        }
    }
    
    /**
     * Runs inside the validation task's transaction. Resets the results, then builds one
     * SMIMELayerInspector per layer and stores it in the layer's tag, which showSigners and
     * refresh read later.
     */
    private void updateSMIMEInfo()
    {
        if (layers == null)
        {
            logger.warn("layers is null");
            return;
        }
        
        // A synchronized list, since it is written by the validation task and read by refresh and
        // getSignersEmails.
        signersEmails = Collections.synchronizedList(new LinkedList<String>());
        
        signed = false;
        // valid starts true, so a message with no signed layers counts as valid.
        valid = true;
        
        StrBuilder strBuilder = new StrBuilder();

        for (SMIMELayerInfo layerInfo : layers)
        {
            SMIMELayerInspector layerInspector = new SMIMELayerInspector(layerInfo, 
                    keyAndCertStore, certificateValidatorFactory);

            if (layerInfo.isSigned())
            {
                signed = true;
                
                Set<String> signers = layerInspector.getSignersEmail();
                
                if (CollectionUtils.isNotEmpty(signers)) {
                    signersEmails.addAll(signers);
                }
                
                if (!layerInspector.isValid()) {
                    valid = false;
                }
            }
            else if (layerInfo.isEncrypted()) {
            	if (layerInfo.isDecryptionKeyNotFound()) {
            		// appendSeparator adds "; " only when the builder already has text; e.g.
            		// messages "A" and "B" produce "A; B".
            		strBuilder.appendSeparator("; ").append(getContext().getString(R.string.smime_info_decyryption_key_not_found));
            	}
            }
            
            // This local shadows the failureMessage field; the field is only set after the loop.
            String failureMessage = layerInspector.getFailureMessage();
                        
            if (StringUtils.isNotEmpty(failureMessage)) {
            	strBuilder.appendSeparator("; ").append(failureMessage);
            }
            
            layerInfo.setTag(new SMIMELayerExtraInfo(layerInspector));
        }
                
        // An empty builder yields null, so refresh leaves the error view hidden.
        failureMessage = StringUtils.trimToNull(strBuilder.toString());
        
        // An invalid signature always gets some message, falling back to the generic unknown-error
        // text.
        if (!valid && (failureMessage == null)) {
        	failureMessage = getContext().getString(R.string.smime_info_unknown_error);
        }
    }
    
    public void setTransactionManager(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    public void setKeyAndCertStore(KeyAndCertStore keyAndCertStore) {
        this.keyAndCertStore = keyAndCertStore;
    }

    public void setCertificateValidatorFactory(
            PKITrustCheckCertificateValidatorFactory certificateValidatorFactory) {
        this.certificateValidatorFactory = certificateValidatorFactory;
    }

    /**
     * Null until the validation task has run updateSMIMEInfo.
     */
    public List<String> getSignersEmails() {
        return signersEmails;
    }
    
    /**
     * call() wraps updateSMIMEInfo in transactionManager.callInTransaction, so the three
     * collaborators must be set first. onException only logs, and onFinally refreshes the view in
     * both outcomes.
     */
    private class SignerValidationTask extends SafeAsyncTask<Void> 
    {
        @Override
        public Void call() throws Exception
        {   
            transactionManager.callInTransaction(new Callable<Void>() 
            {
                @Override
                public Void call() 
                {    
                    updateSMIMEInfo();
                    
                    return null;
                }
            });
            
            return null;
        }

        @Override
        protected void onFinally() {
            refresh();
        }

        @Override
        protected void onException(Exception e) {
            logger.error("Error getting validating", e);
        }
    }}
