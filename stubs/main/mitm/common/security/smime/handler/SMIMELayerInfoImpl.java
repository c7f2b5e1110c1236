// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

import java.util.Collection;

import mitm.common.security.cms.CMSContentType;
import mitm.common.security.cms.RecipientInfo;
import mitm.common.security.smime.SMIMEEncryptionAlgorithm;
import mitm.common.security.smime.SMIMEInspector;
import mitm.common.util.Check;

/**
 * SMIMELayerInfo over the SMIMEInspector of the layer.
 */
public class SMIMELayerInfoImpl implements SMIMELayerInfo
{
    private final SMIMEInspector smimeInspector;
    private final boolean decryptionKeyNotFound;

    private Object tag;

    public SMIMELayerInfoImpl(SMIMEInspector smimeInspector, boolean decryptionKeyNotFound)
    {
        Check.notNull(smimeInspector, "smimeInspector");

        this.smimeInspector = smimeInspector;
        this.decryptionKeyNotFound = decryptionKeyNotFound;
    }

    @Override
    public boolean isSigned() {
        return smimeInspector.getContentType() == CMSContentType.SIGNEDDATA;
    }

    @Override
    public boolean isEncrypted() {
        return smimeInspector.getContentType() == CMSContentType.ENVELOPEDDATA;
    }

    @Override
    public boolean isCompressed() {
        return smimeInspector.getContentType() == CMSContentType.COMPRESSEDDATA;
    }

    @Override
    public boolean isDecryptionKeyNotFound() {
        return decryptionKeyNotFound;
    }

    @Override
    public String getEncryptionAlgorithm()
    {
        String oid = smimeInspector.getEncryptionAlgorithmOID();

        SMIMEEncryptionAlgorithm algorithm = SMIMEEncryptionAlgorithm.fromOID(oid);

        return algorithm != null ? algorithm.getName() : oid;
    }

    @Override
    public Collection<RecipientInfo> getEncryptionRecipients() {
        return smimeInspector.getRecipients();
    }

    @Override
    public SMIMEInspector getSMIMEInspector() {
        return smimeInspector;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
