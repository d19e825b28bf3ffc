package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;

import com.ixdevio.sync.SyncEntity;

/**
 * Shared base for media rows: holds the common media columns, and subclasses add their own through
 * withBaseColumns and applyValues.
 */
public abstract class MediaRecord extends SyncEntity {
    private String linkId = "";
    private String name = "";
    private String description = "";
    private String ext = "";
    private String typeDesc = "";

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        // Subclasses call this first, then apply their own keys.
        super.applyValues(values);
        if (values.containsKey("linkId")) {
            setLinkId(values.getAsString("linkId"));
        }
        if (values.containsKey("name")) {
            setName(values.getAsString("name"));
        }
        // The description is read from the column "desc".
        if (values.containsKey("desc")) {
            setDescription(values.getAsString("desc"));
        }
        if (values.containsKey("ext")) {
            setExt(values.getAsString("ext"));
        }
        if (values.containsKey("typeDesc")) {
            setTypeDesc(values.getAsString("typeDesc"));
        }
    }

    /**
     * Prepends the shared entity and media columns to the given columns.
     */
    @Override
    protected String[] withBaseColumns(String[] extra) {
        // "id AS _id" aliases the id as _id, the column name Android cursor adapters expect; the
        // plain id is selected as well.
        String[] base = new String[]{
                "id AS _id",
                "id",
                "pendingDeletion",
                "lastSync",
                "linkId",
                "name",
                "desc",
                "ext",
                "typeDesc"
        };
        int baseLength = base.length;
        int extraLength = extra.length;
        // The merged array keeps the base columns first; for example, 9 base plus 4 extra gives 13
        // columns.
        String[] merged = new String[baseLength + extraLength];
        System.arraycopy(base, 0, merged, 0, baseLength);
        System.arraycopy(extra, 0, merged, baseLength, extraLength);
        return merged;
    }

    /**
     * Sets the link ID.
     *
     * @param linkId Link ID
     */
    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    /**
     * Sets the name.
     *
     * @param name Media name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the description.
     *
     * @param description Media description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the extension.
     *
     * @param ext Media extension
     */
    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Sets the type description.
     *
     * @param typeDesc Media type description
     */
    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    /** {@inheritDoc} */
    @Override
    public String getSortOrder() {
        // Subclasses that don't override this sort by name.
        return "name";
    }

    /**
     * Returns the link ID.
     *
     * @return Link ID
     */
    public String getLinkId() {
        return linkId;
    }

    /**
     * Returns the name.
     *
     * @return Media name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the description.
     *
     * @return Media description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the extension.
     *
     * @return Media extension
     */
    public String getExt() {
        return ext;
    }

    /**
     * Returns the type description.
     *
     * @return Media type description
     */
    public String getTypeDesc() {
        return typeDesc;
    }
}
