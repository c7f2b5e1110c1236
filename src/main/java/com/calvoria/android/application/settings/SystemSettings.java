/*
 * Declares the application-wide settings: a wizard finish date and the registration countdown
 * derived from it, an intro display counter, the application and draft directories, and
 * preferences for message composing, import, reply and debugging. Because it extends
 * SaveableHierarchicalProperties, implementations can also persist their changes.
 */
package com.calvoria.android.application.settings;

import android.net.Uri;

import java.io.File;
import java.util.Date;

import mitm.common.mail.AlternativePart;
import mitm.common.properties.SaveableHierarchicalProperties;

public interface SystemSettings extends SaveableHierarchicalProperties
{
    public void setWizardFinishDate(Date date);

    public void maxOutNumberOfIntroShown();

    public boolean isMaxNumberIntroShown();

    /**
     * Despite its "is" prefix, this returns an int count rather than a boolean.
     */
    public int isNumberOfIntroShown();

    public int getNumberIntroShown();

    public void upNumberOfIntroShown();

    public Date getWizardFinishDate();

    /**
     * @return the number of days left before registration is needed or 0 if the number of
     * days left to wait is already expired
     */
    public int getDaysLeftBeforeReg();

    public void setAppDir(File dir);

    public File getAppDir();

    public void setDefaultAlternativePart(AlternativePart alternativePart);

    public AlternativePart getDefaultAlternativePart();

    public void setDraftDir(Uri directory);

    public Uri getDraftDir();

    public void setMaxMessageSize(int bytes);

    public int getMaxMessageSize();

    public void setAutoWhiteListOnImport(boolean autoWhitelistOnImport);

    public boolean isAutoWhiteListOnImport();

    public void setUseSignersForReply(boolean useSignersForReply);

    public boolean isUseSignersForReply();

    public void setEnableDebug(boolean enable);

    public boolean isEnableDebug();
}
