/*
 * Serves the tour database through content URIs under the authority edu.ku.spencer.data, building
 * on SyncProvider. A static UriMatcher maps each path to a numeric code. getType turns table codes
 * into a table name or a join clause, and the private query builders call getType(buildUri(...))
 * to get their FROM targets. query answers the fragment, search, what's-new and beacon codes with
 * hand-built raw SQL, in which the arms of each UNION ALL line up column for column. It passes
 * every other code to SyncProvider's query, and the database comes from the shared DatabaseHelper
 * obtained in onCreate.
 */
package edu.ku.spencer.spencertourapp.data;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdevio.sync.provider.SyncProvider;
import edu.ku.spencer.spencertourapp.beacon.BeaconManager;

import java.util.ArrayList;

public class TourContentProvider extends SyncProvider {

    /**
     * UriMatcher.NO_MATCH is what match returns for an unregistered path, which sends getType to
     * its IllegalArgumentException and sends query to super.query.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate, and left null if no context was available there.
     */
    private DatabaseHelper dbHelper;
    static {
        // The codes only need to be unique and to agree with the cases in getType and query; their
        // values carry no other meaning.
        uriMatcher.addURI("edu.ku.spencer.data", "artist/", 100);
        uriMatcher.addURI("edu.ku.spencer.data", "artObject/", 200);
        uriMatcher.addURI("edu.ku.spencer.data", "artObjectMedia/", 300);
        uriMatcher.addURI("edu.ku.spencer.data", "artObjectLink/", 1100);
        uriMatcher.addURI("edu.ku.spencer.data", "beacon/", 400);
        uriMatcher.addURI("edu.ku.spencer.data", "beacon/link/", 450);
        uriMatcher.addURI("edu.ku.spencer.data", "exhibition/", 500);
        uriMatcher.addURI("edu.ku.spencer.data", "exhibitionMedia/", 510);
        uriMatcher.addURI("edu.ku.spencer.data", "exhibitionObjects/", 520);
        uriMatcher.addURI("edu.ku.spencer.data", "map/", 600);
        uriMatcher.addURI("edu.ku.spencer.data", "mapRoom/", 610);
        uriMatcher.addURI("edu.ku.spencer.data", "socialMedia/", 700);
        uriMatcher.addURI("edu.ku.spencer.data", "survey/", 800);
        uriMatcher.addURI("edu.ku.spencer.data", "whatsNew/", 1200);

        uriMatcher.addURI("edu.ku.spencer.data", "tour/", 900);
        uriMatcher.addURI("edu.ku.spencer.data", "tourMedia/", 910);
        uriMatcher.addURI("edu.ku.spencer.data", "tourObject/", 920);

        uriMatcher.addURI("edu.ku.spencer.data", "assignment/", 1000);
        uriMatcher.addURI("edu.ku.spencer.data", "assignmentMedia/", 1010);
        uriMatcher.addURI("edu.ku.spencer.data", "assignmentObject/", 1020);

        // "Registered" and "Pre-Configured" implementations of Fragment Query Results
        uriMatcher.addURI("edu.ku.spencer.data", "tourPageFragment/", 999900);
        uriMatcher.addURI("edu.ku.spencer.data", "exhibitionPageFragment/", 999500);
        uriMatcher.addURI("edu.ku.spencer.data", "mapPageFragment/", 999600);
        uriMatcher.addURI("edu.ku.spencer.data", "whatsNewPageFragment/", 1000200);

        uriMatcher.addURI("edu.ku.spencer.data", "assignmentPageFragment/", 1000000);

        // "Registered" and "Ad-Hoc" implementations of a Search Fragment Query Result
        uriMatcher.addURI("edu.ku.spencer.data", "searchFragment/", 5551010);
        // The filtered search code, whose query takes its LIKE arguments from selectionArgs,
        // unlike the plain searchFragment/ code above.
        uriMatcher.addURI("edu.ku.spencer.data", "searchFragment/search/", 5551011);

        // "Registered" and "Ad-Hoc" implementation of a Beacon Fragment query
        uriMatcher.addURI("edu.ku.spencer.data", "beaconFragment/", 5552020);

        // Artifact linking helpers
        uriMatcher.addURI("edu.ku.spencer.data", "tourObject/artObject/", 930);
        // These link codes resolve in getType to join clauses that pull in the object and artist,
        // not to a single table.
        uriMatcher.addURI("edu.ku.spencer.data", "exhibitionObjects/artObject/", 530);
        uriMatcher.addURI("edu.ku.spencer.data", "mapRoom/artObject/", 640);
        uriMatcher.addURI("edu.ku.spencer.data", "assignmentObject/artObject/", 1050);

        // Complete object query
        uriMatcher.addURI("edu.ku.spencer.data", "artObject/complete/", 203);
    }

    public static Uri buildUri(String tableName) {
        return Uri.parse("content://edu.ku.spencer.data/" + tableName);
    }

    /**
     * With predicate true, the filter adds two ? placeholders (title, desc), and the caller must
     * supply their arguments in that order.
     */
    private String exhibitionSelection(boolean predicate) {
        String filter = "";
        if (predicate) {
            filter += "WHERE ci.title LIKE ? OR ci.desc LIKE ? ";
        }
        return exhibitionQuery(filter);
    }
    /**
     * The LEFT JOIN keeps exhibitions that have no media, with null media columns. GROUP BY
     * collapses each exhibition to one row, and SQLite fills the bare media columns from one row
     * of the group. The filter must start with WHERE, end with a space and fit before GROUP BY.
     */
    private String exhibitionQuery(String filter) {
        return "SELECT ci.id AS _id, ci.exhibitionId AS collectionId, ci.title AS title, ci.desc AS desc, " + mediaColumns()
                + ", 'exhibition' AS type, priority AS sqWeight FROM " + getType(buildUri("exhibition/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("exhibitionMedia/")) + " AS media "
                + "ON ci.exhibitionId = media.exhibitionId " + filter
                + "GROUP BY ci.exhibitionId";
    }

    /**
     * With predicate true, the filter adds three placeholders: title, groupName and desc, in that
     * order.
     */
    private String tourSelection(boolean predicate) {
        String filter = "";
        if (predicate) {
            filter += "WHERE ci.title LIKE ? OR ci.groupName LIKE ? OR ci.desc LIKE ? ";
        }
        return tourQuery(filter);
    }

    /**
     * Each arm joins whatsNew rows of one type to the content they target and labels them with the
     * type and new_type columns. The map arm puts empty strings in the media columns so that its
     * row lines up with the others.
     */
    private String whatsNewQuery() {
        // _id and collectionId both come from the whatsNew row id, not from the target's id.
        String exhibition = "SELECT ci.id AS _id, ci.id AS collectionId, link.title AS title, ci.desc AS desc, " + mediaColumns()
                + ", type AS new_type, 'exhibition' AS type FROM " + getType(buildUri("whatsNew/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("exhibition/")) + " AS link "
                + "ON ci.targetId = link.exhibitionId "
                + "LEFT JOIN " + getType(buildUri("exhibitionMedia/")) + " AS media "
                + "ON link.exhibitionId = media.exhibitionId WHERE type = 'Exhibition' GROUP BY ci.targetId";

        String tour = "SELECT ci.id AS _id, ci.id AS collectionId, link.title AS title, ci.desc AS desc, " + mediaColumns()
                + ", type AS new_type, 'tour' AS type FROM " + getType(buildUri("whatsNew/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("tour/")) + " AS link "
                + "ON ci.targetId = link.tourId "
                + "LEFT JOIN " + getType(buildUri("tourMedia/")) + " AS media "
                + "ON link.tourId = media.tourId WHERE type = 'Tour' GROUP BY ci.targetId";

        String assignment = "SELECT ci.id AS _id, ci.id AS collectionId, link.title AS title, ci.desc AS desc, " + mediaColumns()
                + ", type AS new_type, 'assignment' AS type FROM " + getType(buildUri("whatsNew/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("assignment/")) + " AS link "
                + "ON ci.targetId = link.assignmentId "
                + "LEFT JOIN " + getType(buildUri("assignmentMedia/")) + " AS media "
                + "ON link.assignmentId = media.assignmentId WHERE type = 'Assignment' GROUP BY ci.targetId";

        // Unlike the other arms, the map target is matched against the map table's local id, and
        // the map's webPath is returned in the ext column.
        String map = "SELECT ci.id AS _id, ci.id AS collectionId, link.name AS title, ci.desc AS desc, "
                + "'' AS objectId, '' AS linkId, '' AS name, link.webPath AS ext, type AS new_type, "
                + "'map' AS type FROM " + getType(buildUri("whatsNew/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("map/")) + " AS link "
                + "ON ci.targetId = link.id WHERE type = 'Map' GROUP BY ci.targetId";

        String object = "SELECT ci.id AS _id, ci.id AS collectionId, link.title AS title, ci.desc AS desc, " + mediaColumns()
                + ", type AS new_type, 'object' AS type FROM " + getType(buildUri("whatsNew/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("artObject/")) + " AS link "
                + "ON ci.targetId = link.objectId "
                + "LEFT JOIN " + getType(buildUri("artObjectMedia/")) + " AS media "
                + "ON link.objectId = media.objectId WHERE type = 'Object' GROUP BY ci.targetId";

        String objectMedia = "SELECT ci.id AS _id, ci.id AS collectionId, media.desc AS title, ci.desc AS desc, " + mediaColumns()
                + ", type AS new_type, 'objectMedia' AS type FROM " + getType(buildUri("whatsNew/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("artObjectMedia/")) + " AS media "
                + "ON ci.targetId = media.objectId WHERE type = 'Object Media' GROUP BY ci.targetId";

        // A single ORDER BY after the last arm sorts the whole union by title.
        return exhibition + " UNION ALL " + tour + " UNION ALL " + map + " UNION ALL " + object
                + " ORDER BY title";
    }

    /**
     * Same shape as exhibitionQuery, keyed on tourId, with the tour's priority used as sqWeight.
     */
    private String tourQuery(String filter) {
        return "SELECT ci.id AS _id, ci.tourId AS collectionId, ci.title AS title, ci.desc AS desc, " + mediaColumns()
                + ", 'tour' AS type, priority AS sqWeight FROM " + getType(buildUri("tour/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("tourMedia/")) + " AS media "
                + "ON ci.tourId = media.tourId " + filter
                + "GROUP BY ci.tourId";
    }

    /**
     * Both branches require media.ext = 'jpg', so only assignments that have jpg media are
     * returned, despite the LEFT JOIN. The parentheses keep the two LIKE terms from escaping that
     * condition.
     */
    private String assignmentSelection(boolean predicate) {
        String filter = "";
        if (predicate) {
            filter += "WHERE media.ext = 'jpg' AND ( ci.title LIKE ? OR ci.desc LIKE ? ) ";
        } else {
            filter += "WHERE media.ext = 'jpg' ";
        }
        return assignmentQuery(filter);
    }
    private String assignmentQuery(String filter) {
        return "SELECT ci.id AS _id, ci.assignmentId AS collectionId, ci.title AS title, ci.desc AS desc, " + mediaColumns()
                + ", 'assignment' AS type, priority AS sqWeight FROM " + getType(buildUri("assignment/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("assignmentMedia/")) + " AS media "
                + "ON ci.assignmentId = media.assignmentId " + filter
                + "GROUP BY ci.assignmentId";
    }

    /**
     * With predicate true, the filter adds ten placeholders covering object fields and then artist
     * name, activity and lifeDates. Because the artist join is part of objectQuery, the artist
     * terms can be used here.
     */
    private String objectSelection(boolean predicate) {
        String filter = "";
        if (predicate) {
            filter += "WHERE ci.title LIKE ? OR ci.desc LIKE ? OR ci.accessionNumber LIKE ? OR ci.creditLine LIKE ? OR ci.currLoc LIKE ? OR " +
            "ci.geoAssoc LIKE ? OR ci.material LIKE ? OR artist.name LIKE ? OR artist.activity LIKE ? OR artist.lifeDates LIKE ? ";
        }
        return objectQuery(filter);
    }
    /**
     * The desc column carries the artist name for objects. sqWeight is the constant 3, so in the
     * mixed search lists objects sort among the collections by that fixed value.
     */
    private String objectQuery(String filter) {
        return "SELECT ci.id AS _id, ci.objectId AS collectionId, ci.title AS title, artist.name AS desc, " + mediaColumns()
                + ", 'object' AS type, 3 AS sqWeight FROM " + getType(buildUri("artObject/")) + " AS ci "
                + "LEFT JOIN " + getType(buildUri("artObjectMedia/")) + " AS media "
                + "ON ci.objectId = media.objectId "
                + "LEFT JOIN " + getType(buildUri("artist/")) + " AS artist "
                + "ON ci.objectId = artist.objectId "
                + filter
                + "GROUP BY ci.objectId";
    }

    /**
     * The predicate is appended as is, with no GROUP BY, so each map row yields one result row;
     * weight serves as sqWeight.
     */
    private String mapQuery(String predicate) {
        return "SELECT ci.id AS _id, ci.id AS collectionId, ci.name AS title, ci.desc AS desc, "
                + "'' AS objectId, '' AS linkId, '' AS name, ci.webPath AS ext, 'map' AS type, weight AS sqWeight FROM "
                + getType(buildUri("map/")) + " AS ci " + predicate;
    }

    /**
     * Reports no extra URIs for any change.
     */
    @Override
    protected ArrayList<Uri> getRelatedUris(Uri uri) {
        return new ArrayList<>();
    }

    /**
     * Both accessors hand SyncProvider the shared helper's databases.
     */
    @Override
    protected SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    @Override
    protected SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Returns exactly four columns; each union arm relies on that count to line up with the map
     * arms' four placeholder columns.
     */
    private String mediaColumns() {
        return " media.objectId AS objectId, media.linkId AS linkId, media.name AS name, media.ext AS ext ";
    }

    /**
     * The helper is built from the application context, because the singleton keeps whatever
     * context it was first given.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        }
        return false;
    }

    /**
     * Returns a table name or a join clause for splicing into FROM, not a MIME type. Codes without
     * a case here, including all the fragment, search and beacon codes, throw
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case 100:
                type = "artist";
                break;
            case 200:
                type = "artObject";
                break;
            case 300:
                type = "artObjectMedia";
                break;
            case 1100:
                type = "artObjectLink";
                break;
            // Yields one row per combination of an object's media, artists and outgoing links,
            // because all three are LEFT JOINed on objectId.
            case 203:
                // artObject w/ association with media and artist
                type = "artObject AS object LEFT JOIN artObjectMedia AS media ON ( object.objectId = media.objectId ) "
                        + "LEFT JOIN artist AS artist ON ( object.objectId = artist.objectId ) "
                        + "LEFT JOIN artObjectLink AS link ON ( object.objectId = link.sourceObjectId )";
                break;
            case 930:
                // tour association w/ object, artist
                type = "tourObject AS link "
                        + " LEFT JOIN artObject AS object ON ( object.objectId = link.objectId ) "
                        + "LEFT JOIN artist AS artist ON ( object.objectId = artist.objectId )";
                break;
            case 530:
                // exhibition association w/ object, artist
                type = "exhibitionObjects AS link "
                        + "LEFT JOIN artObject AS object ON ( object.objectId = link.objectId ) "
                        + "LEFT JOIN artist AS artist ON ( object.objectId = artist.objectId )";
                break;
            // Objects are matched by substring: a room whose identifier is "12" links every object
            // whose currLoc contains "12" anywhere.
            case 640:
                // map association w/ object, artist
                type = "mapRoom AS link "
                        + " LEFT JOIN artObject AS object ON ( object.currLoc LIKE \"%\"||link.identifier||\"%\" ) "
                        + "LEFT JOIN artist AS artist ON ( object.objectId = artist.objectId )";
                break;
            case 1050:
                // assignment association w/ object, artist
                type = "assignmentObject AS link "
                        + "LEFT JOIN artObject AS object ON ( object.objectId = link.objectId ) "
                        + "LEFT JOIN artist AS artist ON ( object.objectId = artist.objectId )";
                break;
            case 400:
                type = "beacon";
                break;
            case 450:
                type = "beaconLink";
                break;
            case 500:
                type = "exhibition";
                break;
            case 510:
                type = "exhibitionMedia";
                break;
            case 520:
                type = "exhibitionObjects";
                break;
            case 600:
                type = "map";
                break;
            case 610:
                type = "mapRoom";
                break;
            case 700:
                type = "socialMedia";
                break;
            case 800:
                type = "survey";
                break;
            case 1200:
                type = "whatsNew";
                break;
            case 900:
                type = "tour";
                break;
            case 910:
                type = "tourMedia";
                break;
            case 920:
                type = "tourObject";
                break;
            case 1000:
                type = "assignment";
                break;
            case 1010:
                type = "assignmentMedia";
                break;
            case 1020:
                type = "assignmentObject";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        return type;
    }
    /**
     * The special codes below build their own SQL and ignore projection, selection and sortOrder.
     * Only the filtered search case uses selectionArgs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        if (db != null) {
            switch (uriMatcher.match(uri)) {
                case 999600: // Map
                    // Each list sorts by sqWeight, then title ignoring case, then collectionId, so
                    // ties on weight and title still come out in a fixed order.
                    c = db.rawQuery(mapQuery("") + " ORDER BY sqWeight, title COLLATE NOCASE, collectionId", null);
                    break;
                case 999500: // Exhibitions
                    c = db.rawQuery(exhibitionSelection(false) + " ORDER BY sqWeight, title COLLATE NOCASE, collectionId", null);
                    break;
                case 999900: // Tours
                    c = db.rawQuery(tourSelection(false) + " ORDER BY sqWeight, title COLLATE NOCASE, collectionId", null);
                    break;
                case 1000000: // Assignments
                    c = db.rawQuery(assignmentSelection(false) + " ORDER BY sqWeight, title COLLATE NOCASE, collectionId", null);
                    break;

                case 5551010: // Main search screen
                    // The unfiltered search combines all exhibitions, tours and objects into one
                    // list with no placeholders, so the arguments are passed as null.
                    c = db.rawQuery(exhibitionSelection(false) + " UNION ALL " + tourSelection(false) + " UNION ALL " + objectSelection(false) +
                    " ORDER BY sqWeight, title COLLATE NOCASE, collectionId", null);
                    break;
                case 5551011: // Search with specified fields
                    // selectionArgs must hold 15 values in placeholder order: 2 for exhibitions
                    // (title, desc), 3 for tours (title, groupName, desc) and 10 for objects.
                    c = db.rawQuery(exhibitionSelection(true) + " UNION ALL " + tourSelection(true) + " UNION ALL " + objectSelection(true) +
                            " ORDER BY sqWeight, title COLLATE NOCASE, collectionId", selectionArgs);
                    break;

                case 1000200: // What's New
                    // whatsNewQuery carries its own ORDER BY title, so no ordering is appended
                    // here.
                    c = db.rawQuery(whatsNewQuery(), null);
                    break;

                case 5552020: // Beacons
                    // The beacon cache's keys are joined into a comma list for an IN clause. When
                    // the cache is empty, "-1" keeps the list non-empty, and it is a value that no
                    // AUTOINCREMENT id takes.
                    String beaconList = TextUtils.join(",", BeaconManager.cache.keySet());
                    if (BeaconManager.cache.keySet().size() <= 0) {
                        beaconList = "-1";
                    }
                    // XX_FIELD_NAME_XX is replaced with the beaconLink column of each arm:
                    // exhibition, tour, obj or map. In the WHERE clause collectionId is the
                    // select-list alias, so each arm compares exhibitionId, tourId, objectId or
                    // the map id against the linked values.
                    String audioSubQuery = "WHERE collectionId IN ( SELECT XX_FIELD_NAME_XX FROM "
                            + getType(buildUri("beacon/link/")) + " WHERE id IN ( "
                            + beaconList + " ) ) ";

                    c = db.rawQuery(exhibitionQuery(audioSubQuery.replace("XX_FIELD_NAME_XX", "exhibition"))
                            + " UNION ALL " + tourQuery(audioSubQuery.replace("XX_FIELD_NAME_XX", "tour"))
                            + " UNION ALL " + objectQuery(audioSubQuery.replace("XX_FIELD_NAME_XX", "obj"))
                            + " UNION ALL " + mapQuery(audioSubQuery.replace("XX_FIELD_NAME_XX", "map"))
                            + " ORDER BY sqWeight, title COLLATE NOCASE, collectionId", null);
                    // Registers the cursor on beaconFragment/, so a change notified on that URI
                    // tells observers of this cursor to requery.
                    c.setNotificationUri(getContext().getContentResolver(), buildUri("beaconFragment/"));
                    break;
                default:
                    // Every other code, including the plain table codes, is handled by
                    // SyncProvider's query.
                    c = super.query(uri, projection, selection, selectionArgs, sortOrder);
                    break;
            }
        }
        return c;
    }

}
