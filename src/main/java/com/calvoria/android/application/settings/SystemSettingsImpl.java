/*
 * Stores global application settings in the SharedPreferences-backed hierarchical properties
 * store, mostly under keys prefixed "system.". The intro counter and wizard date methods log
 * storage errors and return fallbacks, while the other typed accessors rethrow them unchecked. The
 * wizard finish date feeds the 30-day registration countdown. The application directory is checked
 * on every read and, if needed, reset to a folder under the app's external files directory. Only
 * upNumberOfIntroShown and getAppDir call save().
 */
package com.calvoria.android.application.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calvoria.android.common.properties.SharedPreferencesHierarchicalProperties;

import java.io.File;
import java.util.Date;

import mitm.common.mail.AlternativePart;
import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.properties.HierarchicalPropertiesRuntimeException;
import mitm.common.properties.HierarchicalPropertiesUtils;
import mitm.common.security.crypto.Encryptor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings object containing global application settings
 */
public class SystemSettingsImpl extends SharedPreferencesHierarchicalProperties implements SystemSettings
{
    private final static Logger logger = LoggerFactory.getLogger(SystemSettingsImpl.class);

    /**
     * Prefix for most keys; NUMBER_OF_INTRO_SHOWN and ENABLE_DEBUG are stored without it.
     */
    private final static String BASE = "system.";

    private final static String NUMBER_OF_RUNS_PROP_NAME = BASE + "numberOfRuns";
    private final static String NUMBER_OF_INTRO_SHOWN = "numberOfIntroShown";
    private final static String INSTALL_DATE_PROP_NAME = BASE + "installDate";
    private final static String APP_DIR_PROP_NAME = BASE + "appDir";
    private static final String AUTO_WHITELIST_ON_IMPORT_PROP_NAME = BASE + "autoWhiteListOnImport";
    private final static String DRAFT_DIR_PROP_NAME = BASE + "draftDir";

    private final static String ALTERNATIVE_PART_PROP_NAME = BASE + "alternativePart";
    private final static String MAX_MESSAGE_SIZE_PROP_NAME = BASE + "maxMessageSize";
    private final static String USE_SIGNERS_FOR_REPLY_PROP_NAME = BASE + "useSignersForReply";

    private final static String ENABLE_DEBUG = "enableDebug";

    // The context is needed to store the application files in the application dir
    private final Context context;

    /**
     * Threshold for the intro counter; isMaxNumberIntroShown compares against it with a strict
     * greater-than.
     */
    private static final int MAX_INTRO_SHOWN = 2;

    public SystemSettingsImpl(SharedPreferences prefs, Encryptor encryptor, Context context)
    {
        super(prefs, encryptor);

        this.context = context;
    }

    @Override
    public void setWizardFinishDate(Date date)
    {
        try {
            // Kept as epoch milliseconds under the installDate key; a storage failure is only
            // logged, so the caller is not told.
            HierarchicalPropertiesUtils.setLong(this, INSTALL_DATE_PROP_NAME, date.getTime(), false);
        }
        catch (HierarchicalPropertiesException e) {
            logger.error("Error", e);
        }
    }

    @Override
    public void maxOutNumberOfIntroShown()
    {
        try {
            HierarchicalPropertiesUtils.setInteger(this, NUMBER_OF_INTRO_SHOWN, MAX_INTRO_SHOWN, false);
        }
        catch (HierarchicalPropertiesException e) {
            logger.error("Error", e);
        }
    }

    @Override
    public int isNumberOfIntroShown()
    {
        try {
            // Reads the same stored counter as getNumberIntroShown, giving 0 when it is unset or
            // the read fails.
            return HierarchicalPropertiesUtils.getInteger(this, NUMBER_OF_INTRO_SHOWN, 0, false);
        }
        catch (HierarchicalPropertiesException e) {
            logger.error("Error", e);
            return 0;
        }
    }

    @Override
    public boolean isMaxNumberIntroShown()
    {
        // True only once the counter exceeds 2, e.g. after three upNumberOfIntroShown calls
        // starting from 0.
        return getNumberIntroShown() > MAX_INTRO_SHOWN;
    }

    @Override
    public int getNumberIntroShown()
    {
        try {
            return HierarchicalPropertiesUtils.getInteger(this, NUMBER_OF_INTRO_SHOWN, 0, false);
        }
        catch (HierarchicalPropertiesException e) {
            logger.error("Error", e);
            return 0;
        }
    }

    @Override
    public void upNumberOfIntroShown()
    {
        try {
            // Reads the count, adds one and writes it back, then calls save() at once, unlike most
            // setters here.
            HierarchicalPropertiesUtils.setInteger(this, NUMBER_OF_INTRO_SHOWN,
                    getNumberIntroShown() + 1, false);
            save();
        }
        catch (HierarchicalPropertiesException e) {
            logger.error("Error", e);
        }
    }

    /**
     * Returns the date when the installation wizard was finished
     */
    @Override
    public Date getWizardFinishDate()
    {
        Date result = null;

        try {
            // The null default makes an unset date come back as null rather than as the epoch.
            Long time = HierarchicalPropertiesUtils.getLong(this, INSTALL_DATE_PROP_NAME, null, false);
            if (time != null)
            {
                result = new Date(time);
            }
        }
        catch (HierarchicalPropertiesException e) {
            logger.error("Error", e);
        }

        return result;
    }

    @Override
    public int getDaysLeftBeforeReg()
    {
        int result;

        Date niceScreenShownDate = getWizardFinishDate();

        if (niceScreenShownDate == null)
        {
            // With no finish date, the full 30 days remain.
            result = 30;
        }
        else
        {
            long diff = System.currentTimeMillis() - niceScreenShownDate.getTime();

            // Counts whole days elapsed, truncated toward zero: a date 10.5 days ago gives 10,
            // leaving 20; 45 days ago gives -15, which is clamped to 0 below. A future date gives
            // more than 30, e.g. 1.5 days ahead gives 31.
            diff = (int) (diff / DateUtils.MILLIS_PER_DAY);

            result = (int) (30 - diff);

            if (result < 0)
            {
                result = 0;
            }
        }

        return result;
    }

    @Override
    public void setAppDir(File dir)
    {
        setProperty(APP_DIR_PROP_NAME, dir.getPath(), false);
    }

    @Override
    public File getAppDir()
    {
        String dirString = getProperty(APP_DIR_PROP_NAME, false);

        File result = null;

        // A blank or missing stored path leaves result null, which triggers the default below.
        if (StringUtils.isNotBlank(dirString))
        {
            result = new File(dirString);
        }

        // Also falls back when the stored path no longer exists or is a plain file; the default is
        // stored and saved so that later reads reuse it.
        if (result == null || !result.exists() || !result.isDirectory())
        {
            // Default to an app dir
            result = new File(context.getExternalFilesDir(null), "calvoria/");

            this.setAppDir(result);
            save();
        }

        try {
            // Makes sure the directory exists, including on the default path; a failure is only
            // logged and the File is still returned.
            FileUtils.forceMkdir(result);
        }
        catch (Exception e) {
            logger.error("Error creating app dir", e);
        }

        return result;
    }

    @Override
    public void setDefaultAlternativePart(AlternativePart alternativePart) {
        setProperty(ALTERNATIVE_PART_PROP_NAME, alternativePart.name(), false);
    }

    @Override
    public AlternativePart getDefaultAlternativePart()
    {
        String alternativeString = getProperty(ALTERNATIVE_PART_PROP_NAME, false);

        // An unset value gives HTML; a stored name that matches no AlternativePart constant makes
        // valueOf throw IllegalArgumentException.
        return StringUtils.isEmpty(alternativeString) ?
                AlternativePart.HTML : AlternativePart.valueOf(alternativeString);
    }

    @Override
    public void setDraftDir(Uri directory)
    {
        // A null input, or a Uri without a path, is replaced by the relative Uri "draftDir", whose
        // path is "draftDir".
        Uri saveDir = directory == null || directory.getPath() == null ?
                Uri.parse("draftDir") : directory;

        setProperty(DRAFT_DIR_PROP_NAME, saveDir.getPath(), false);
    }

    @Override
    public Uri getDraftDir()
    {
        String draftDirString = getProperty(DRAFT_DIR_PROP_NAME, false);

        // A blank or unset value yields null rather than a default Uri.
        Uri result = StringUtils.isNotBlank(draftDirString) ?
                Uri.parse(draftDirString) : null;

        return result;
    }

    @Override
    public void setMaxMessageSize(int bytes) {
        try {
            HierarchicalPropertiesUtils.setInteger(this, MAX_MESSAGE_SIZE_PROP_NAME,
                    bytes, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public int getMaxMessageSize()
    {
        try {
            // Defaults to 0 when unset.
            return HierarchicalPropertiesUtils.getInteger(this, MAX_MESSAGE_SIZE_PROP_NAME,
                    0, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setAutoWhiteListOnImport(boolean autoWhitelistOnImport)
    {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, AUTO_WHITELIST_ON_IMPORT_PROP_NAME, autoWhitelistOnImport, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isAutoWhiteListOnImport()
    {
        try {
            // The import-whitelist flag and the signer-reply flag both default to true.
            return HierarchicalPropertiesUtils.getBoolean(this, AUTO_WHITELIST_ON_IMPORT_PROP_NAME,
                    true, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setUseSignersForReply(boolean useSignersForReply)
    {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, USE_SIGNERS_FOR_REPLY_PROP_NAME,
                    useSignersForReply, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isUseSignersForReply()
    {
        try {
            return HierarchicalPropertiesUtils.getBoolean(this, USE_SIGNERS_FOR_REPLY_PROP_NAME,
                    true, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setEnableDebug(boolean enable)
    {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, ENABLE_DEBUG, enable, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isEnableDebug()
    {
        try {
            // Defaults to false and is read from the unprefixed "enableDebug" key.
            return HierarchicalPropertiesUtils.getBoolean(this, ENABLE_DEBUG, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }
}
