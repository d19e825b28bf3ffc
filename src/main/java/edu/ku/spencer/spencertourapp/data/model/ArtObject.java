package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronizable model representing an artwork.
 * <p>
 * Parses the JSON collection and dimension data and adds an HTML formatter for the dimensions.
 */
public class ArtObject extends SyncEntity {
    private String accessionNumber = "";
    private String creditLine = "";
    private String currentLocation = "";
    private String alias = "";
    private ArrayList<HashMap<String, String>> collections = new ArrayList<>();
    private ArrayList<HashMap<String, String>> dimensions = new ArrayList<>();
    private String description = "";
    private String material = "";
    private String objectDate = "";
    private long objectId = -1;
    private String title = "";

    /**
     * Formats a label/value pair for display in HTML fragments.
     *
     * @param label  primary text.
     * @param value  optional subordinate text.
     * @return HTML string with the provided values, or an empty string if the label is empty.
     */
    private String formatEntry(String label, String value) {
        // Stays empty when the label is null or empty, so an entry without a dimensions value adds
        // nothing to the HTML.
        String result = "";
        if (label != null && !label.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append(label.trim());
            // A value of one visible character or less after trimming is dropped, so "x" or " - "
            // gives no small line.
            if (value != null && value.trim().length() > 1) {
                builder.append("<br />\t<small>").append(value.trim()).append("</small>");
            }
            // Always true here because the label was non-empty, but a label of only spaces trims
            // to nothing and still gets a line break.
            if (builder.length() > 0) {
                builder.append("<br />");
            }
            result = builder.toString();
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        // The base class applies its shared columns first; each key below is copied only when
        // present, so a partial update leaves the other fields unchanged.
        super.applyValues(values);
        if (values.containsKey("accessionNumber")) {
            setAccessionNumber(values.getAsString("accessionNumber"));
        }
        if (values.containsKey("creditLine")) {
            setCreditLine(values.getAsString("creditLine"));
        }
        if (values.containsKey("currLoc")) {
            setCurrentLocation(values.getAsString("currLoc"));
        }
        if (values.containsKey("alias")) {
            setAlias(values.getAsString("alias"));
        }
        // The "desc" column holds the collections JSON, not the description text.
        if (values.containsKey("desc")) {
            loadCollections(values.getAsString("desc"));
        }
        if (values.containsKey("dimensionalData")) {
            loadDimensions(values.getAsString("dimensionalData"));
        }
        // The "geoAssoc" column fills the description field.
        if (values.containsKey("geoAssoc")) {
            setDescription(values.getAsString("geoAssoc"));
        }
        if (values.containsKey("material")) {
            setMaterial(values.getAsString("material"));
        }
        if (values.containsKey("objectDate")) {
            setObjectDate(values.getAsString("objectDate"));
        }
        if (values.containsKey("objectId")) {
            // getAsLong returns a Long, and unboxing throws if the stored value is null or can't
            // be read as a number.
            setObjectId(values.getAsLong("objectId"));
        }
        if (values.containsKey("title")) {
            setTitle(values.getAsString("title"));
        }
    }

    /**
     * @param accessionNumber accession number string.
     */
    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    /**
     * @param collections collection metadata entries.
     */
    public void setCollections(ArrayList<HashMap<String, String>> collections) {
        // Copies the list so later changes to the caller's list don't reach this object; the maps
        // inside are still shared.
        this.collections = new ArrayList<>(collections);
    }

    /**
     * @param creditLine credit line text.
     */
    public void setCreditLine(String creditLine) {
        this.creditLine = creditLine;
    }

    /**
     * @param dimensions dimension metadata entries.
     */
    public void setDimensions(ArrayList<HashMap<String, String>> dimensions) {
        this.dimensions = new ArrayList<>(dimensions);
    }

    /**
     * @param objectId numeric identifier.
     */
    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    /**
     * @param currentLocation current location text.
     */
    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * @param alias alternative title/alias.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Parses the JSON collection metadata string and stores it as structured data.
     *
     * @param collectionsJson JSON array string describing collections.
     */
    public void loadCollections(String collectionsJson) {
        // Entries parsed before a bad one are kept; a JSON error stops the loop but the partial
        // list is still stored below.
        ArrayList<HashMap<String, String>> collections = new ArrayList<>();
        try {
            // A null or malformed string throws JSONException here, which leaves collections empty
            // rather than keeping the previous list.
            JSONArray entries = new JSONArray(collectionsJson);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                HashMap<String, String> collection = new HashMap<>();
                // Every entry needs all three keys; a missing key ends parsing at that entry.
                collection.put("collectionID", entry.getString("collectionID"));
                collection.put("collectionType", entry.getString("collectionType"));
                collection.put("displayDescription", entry.getString("displayDescription"));
                collections.add(collection);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setCollections(collections);
    }

    /**
     * @return the application context.
     */
    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    /**
     * Parses the JSON dimensions string into structured data.
     *
     * @param dimensionsJson JSON array describing dimensions.
     */
    public void loadDimensions(String dimensionsJson) {
        // Works like loadCollections: on a parse error the entries read so far replace the old
        // list.
        ArrayList<HashMap<String, String>> dimensions = new ArrayList<>();
        try {
            JSONArray entries = new JSONArray(dimensionsJson);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                HashMap<String, String> dimension = new HashMap<>();
                // Both keys are required; an entry without "dimensions" or "description" stops
                // parsing.
                dimension.put("dimensions", entry.getString("dimensions"));
                dimension.put("description", entry.getString("description"));
                dimensions.add(dimension);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setDimensions(dimensions);
    }

    /**
     * @return the content provider URI.
     */
    @Override
    public Uri getUri() {
        return TourContentProvider.buildUri("artObject/");
    }

    /**
     * @param description geographic association text.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param material material description text.
     */
    public void setMaterial(String material) {
        this.material = material;
    }

    /** {@inheritDoc} */
    @Override
    public String[] getProjection() {
        // Column names must match the keys read in applyValues, including the raw names "currLoc",
        // "desc" and "geoAssoc".
        return withBaseColumns(new String[]{
                "accessionNumber", "creditLine", "currLoc", "alias", "desc",
                "dimensionalData", "geoAssoc", "material", "objectDate", "objectId", "title"
        });
    }

    /** {@inheritDoc} */
    @Override
    public String getSortOrder() {
        return "title";
    }

    /**
     * @param objectDate object date text.
     */
    public void setObjectDate(String objectDate) {
        this.objectDate = objectDate;
    }

    /**
     * @return accession number.
     */
    public String getAccessionNumber() {
        return accessionNumber;
    }

    /**
     * @param title object title text.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return credit line text.
     */
    public String getCreditLine() {
        return creditLine;
    }

    /**
     * @return alias text.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return collection metadata entries.
     */
    public ArrayList<HashMap<String, String>> getCollections() {
        // Returns the stored list itself, so callers can change this object's state through it.
        return collections;
    }

    /**
     * @return dimension metadata entries.
     */
    public ArrayList<HashMap<String, String>> getDimensions() {
        return dimensions;
    }

    /**
     * Formats dimension metadata as HTML snippets.
     *
     * @return HTML string summarizing dimensions.
     */
    public String getDimensionsHtml() {
        StringBuilder builder = new StringBuilder();
        // Each entry becomes "label<br />\t<small>value</small><br />", and entries are joined
        // with nothing in between.
        for (HashMap<String, String> entry : getDimensions()) {
            builder.append(formatEntry(entry.get("dimensions"), entry.get("description")));
        }
        return builder.toString();
    }

    /**
     * @return material description.
     */
    public String getMaterial() {
        return material;
    }

    /**
     * @return object date text.
     */
    public String getObjectDate() {
        return objectDate;
    }

    /**
     * @return numeric identifier.
     */
    public long getObjectId() {
        return objectId;
    }

    /**
     * @return object title.
     */
    public String getTitle() {
        return title;
    }
}
