/*
 * Maps one row of the ctl table to a CTLEntry: the list name, the certificate thumbprint, a status
 * and an allow-expired flag, with a generated id.
 */
package com.calvoria.android.common.security.ctl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import mitm.common.security.ctl.CTLEntry;
import mitm.common.security.ctl.CTLEntryStatus;
import mitm.common.util.Check;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One row per certificate on a named trust list. Name and thumbprint form a unique pair, so a
 * certificate is on a list at most once; equals and hashCode use the same pair.
 */
@DatabaseTable(tableName = CTLEntryEntity.TABLE_NAME)
public class CTLEntryEntity implements CTLEntry
{
    public static final String TABLE_NAME = "ctl";

    public static final String ID_COLUMN = "id";
    public static final String NAME_COLUMN = "name";
    public static final String THUMBPRINT_COLUMN = "thumbprint";
    public static final String STATUS_COLUMN = "status";
    public static final String ALLOW_EXPIRED_COLUMN = "allowExpired";

    /**
     * Both the name and the thumbprint field name this index, which makes it a unique index over
     * the pair and not over either column alone.
     */
    public static final String NAME_THUMBPRINT_INDEX = "ctl_name_thumbprint_idx";

    /**
     * Null until ORMLite inserts the row and fills in the generated id; the manager tells insert
     * from update by this.
     */
    @DatabaseField(generatedId = true, columnName = ID_COLUMN)
    private Integer id;

    @DatabaseField(uniqueIndexName = NAME_THUMBPRINT_INDEX, columnName = NAME_COLUMN)
    private String name;

    /**
     * Also indexed on its own, so lookups by thumbprint alone are served by an index.
     */
    @DatabaseField(index = true, uniqueIndexName = NAME_THUMBPRINT_INDEX, columnName = THUMBPRINT_COLUMN)
    private String thumbprint;

    /**
     * Stored by the name of the constant.
     */
    @DatabaseField(columnName = STATUS_COLUMN)
    private CTLEntryStatus status;

    /**
     * False unless set, both for new entries and as the primitive default.
     */
    @DatabaseField(columnName = ALLOW_EXPIRED_COLUMN)
    private boolean allowExpired;

    /**
     * No-arg constructor needed by ORMLite; fields are filled from the row.
     */
    CTLEntryEntity() {
    }

    /**
     * Status stays null and allowExpired false until they are set.
     */
    public CTLEntryEntity(String name, String thumbprint)
    {
        Check.notNull(name, "name");
        Check.notNull(thumbprint, "thumbprint");

        this.name = name;
        this.thumbprint = thumbprint;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getThumbprint() {
        return thumbprint;
    }

    @Override
    public CTLEntryStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(CTLEntryStatus status) {
        this.status = status;
    }

    @Override
    public boolean isAllowExpired() {
        return allowExpired;
    }

    @Override
    public void setAllowExpired(boolean allowExpired) {
        this.allowExpired = allowExpired;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Also returns false for null, before the cast below.
        if (!(obj instanceof CTLEntryEntity)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        CTLEntryEntity rhs = (CTLEntryEntity) obj;

        // Status and allowExpired are left out, so two entries that differ only in those are
        // equal.
        return new EqualsBuilder().
                append(name, rhs.name).
                append(thumbprint, rhs.thumbprint).
                isEquals();
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal entries hash alike.
        return new HashCodeBuilder().
                append(name).
                append(thumbprint).
                toHashCode();
    }
}
