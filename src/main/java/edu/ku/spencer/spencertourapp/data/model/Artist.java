package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Synchronizable entity describing an artist associated with a museum object.
 */
public class Artist extends SyncEntity {
    private String name = "";
    private String activity = "";
    private String lifeDates = "";
    private long objectId = -1;

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        super.applyValues(values);
        if (values.containsKey("name")) {
            setName(values.getAsString("name"));
        }
        if (values.containsKey("activity")) {
            setActivity(values.getAsString("activity"));
        }
        if (values.containsKey("lifeDates")) {
            setLifeDates(values.getAsString("lifeDates"));
        }
        if (values.containsKey("objectId")) {
            setObjectId(values.getAsLong("objectId"));
        }
    }

    /**
     * @param name artist name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param activity artist activity description.
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * @param objectId identifier of the related {@link ArtObject}.
     */
    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    /**
     * @param lifeDates artist life dates text.
     */
    public void setLifeDates(String lifeDates) {
        this.lifeDates = lifeDates;
    }

    /**
     * @return the application context.
     */
    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    /**
     * @return the content provider URI.
     */
    @Override
    public Uri getUri() {
        return TourContentProvider.buildUri("artist/");
    }

    /** {@inheritDoc} */
    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[]{"name", "activity", "lifeDates", "objectId"});
    }

    /** {@inheritDoc} */
    @Override
    public String getSortOrder() {
        return "name";
    }

    /**
     * @return artist name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return artist activity description.
     */
    public String getActivity() {
        return activity;
    }

    /**
     * @return artist life dates text.
     */
    public String getLifeDates() {
        return lifeDates;
    }

    /**
     * Builds an HTML summary combining artist name, activity, and life dates.
     *
     * @return formatted HTML string.
     */
    public String getSummaryHtml() {
        // A null column counts as empty text.
        String nameText = getName() == null ? "" : getName().trim();
        String activityText = getActivity() == null ? "" : getActivity().trim();
        String lifeDatesText = getLifeDates() == null ? "" : getLifeDates().trim();
        StringBuilder builder = new StringBuilder();

        // Activity is skipped when it repeats the name, so the name isn't shown twice.
        if (hasValue(activityText) && !activityText.equals(nameText)) {
            builder.append(activityText);
        }

        // Life dates are joined to the activity with ", ", e.g. "painter, 1850-1900".
        if (hasValue(lifeDatesText)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(lifeDatesText);
        }

        // The small line is added only when activity or life dates remain; otherwise the result is
        // just the name.
        if (builder.toString().trim().length() > 0) {
            builder.insert(0, "<small>");
            builder.append("</small>");
            // Inserted after the small tags so the break comes before "<small>", giving "name<br
            // />\t<small>painter, 1850-1900</small>".
            builder.insert(0, "<br />\t");
        }

        builder.insert(0, nameText);
        return builder.toString();
    }

    /**
     * Util method to check if a string value is meaningful.
     *
     * @param value candidate string.
     * @return {@code true} if the string is non-empty and not the literal {@code null}.
     */
    private boolean hasValue(String value) {
        // Treats the text "null", in any case, as missing.
        return !value.isEmpty() && !value.equalsIgnoreCase("null");
    }
}
