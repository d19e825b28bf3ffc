package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for art object media metadata.
 */
public class ArtObjectMedia extends MediaRecord {
    /**
     * These fields add to the shared media columns handled by MediaRecord.
     */
    private String transcript = "";
    private long objectId = -1;
    private String youtube = "";
    private String tourMarker = "";

    /**
     * Default constructor.
     */
    public ArtObjectMedia() {
    }

    /**
     * Constructor with cursor.
     *
     * @param cursor Cursor from database query
     */
    public ArtObjectMedia(Cursor cursor) {
        // Reads the current row; the projection must include both the base media columns and the
        // ones below.
        readCursor(cursor);
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        // The base media fields are applied first, then the object-specific ones.
        super.applyValues(values);
        if (values.containsKey("transcript")) {
            setTranscript(values.getAsString("transcript"));
        }
        if (values.containsKey("objectId")) {
            // Unboxing throws if "objectId" is present but null.
            setObjectId(values.getAsLong("objectId"));
        }
        if (values.containsKey("youtube")) {
            setYoutube(values.getAsString("youtube"));
        }
        if (values.containsKey("tourMarker")) {
            setTourMarker(values.getAsString("tourMarker"));
        }
    }

    /**
     * Sets the transcript.
     *
     * @param transcript Transcript text
     */
    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    /**
     * Sets the YouTube reference.
     *
     * @param youtube YouTube reference
     */
    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    /**
     * Sets the object ID.
     *
     * @param objectId Object ID
     */
    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    /**
     * Sets the tour marker.
     *
     * @param tourMarker Tour marker
     */
    public void setTourMarker(String tourMarker) {
        this.tourMarker = tourMarker;
    }

    /**
     * Returns application context.
     *
     * @return Application context
     */
    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    /**
     * Returns content provider URI.
     *
     * @return Content provider URI
     */
    @Override
    public Uri getUri() {
        return TourContentProvider.buildUri("artObjectMedia/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        // Goes through MediaRecord.withBaseColumns, so the shared media columns come before these
        // four.
        return withBaseColumns(new String[]{"transcript", "objectId", "youtube", "tourMarker"});
    }

    /**
     * Returns the transcript.
     *
     * @return Transcript text
     */
    public String getTranscript() {
        return transcript;
    }

    /**
     * Returns the object ID.
     *
     * @return Object ID
     */
    public long getObjectId() {
        return objectId;
    }

    /**
     * Returns the YouTube reference.
     *
     * @return YouTube reference
     */
    public String getYoutube() {
        return youtube;
    }

    /**
     * Returns the tour marker.
     *
     * @return Tour marker
     */
    public String getTourMarker() {
        return tourMarker;
    }
}
