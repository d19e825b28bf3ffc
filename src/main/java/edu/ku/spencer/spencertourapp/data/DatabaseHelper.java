/*
 * Creates and migrates the app's SQLite schema through Android's SQLiteOpenHelper, and hands out
 * one shared helper through getInstance. onCreate drops and re-creates the base content tables for
 * artists, objects, media, exhibitions, maps, social media, surveys and tours. It then calls
 * onUpgrade from version 0, so the later tables and columns are added by the same migration steps
 * that existing installs run. onUpgrade relies on switch fall-through: it enters at the stored
 * version and runs every step after it. Every table created here ends with the same id, lastSync
 * and pendingDeletion columns from idColumnDefinition.
 */
package edu.ku.spencer.spencertourapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The database file name passed to SQLiteOpenHelper; changing it makes the helper open and
     * create a different, empty database file.
     */
    private static final String DATABASE_NAME = "edu.ku.spencer.spencertourapp";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher. The last case handled in onUpgrade is 11, the step that brings a database up
     * to 12.
     */
    private static final int DATABASE_VERSION = 12;

    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * one helper and its open connections.
     */
    private static DatabaseHelper instance = null;

    /**
     * Private constructor for singleton instance. See {@link DatabaseHelper#getInstance(Context)}
     * @param context used during construction of the helper
     */
    private DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite return its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Singleton getInstance implementation. Returns the helper instance or creates it if it does
     * not yet exist.
     * @param context used during construction of instance
     * @return single instance of the database helper
     */
    public static DatabaseHelper getInstance(Context context) {
        // Only the context given on the first call is used; contexts passed in later calls are
        // ignored because the instance already exists. TourContentProvider passes the application
        // context here.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * The shared trailing column block. Callers append ");" right after it, so it must stay last
     * in each column list and carry no trailing comma. pendingDeletion is 0 for rows inserted
     * without it, and AUTOINCREMENT keeps id values from being reused after deletes.
     */
    private String idColumnDefinition() {
        return "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "lastSync INTEGER, pendingDeletion INTEGER NOT NULL DEFAULT 0";
    }

    /**
     * SQLiteOpenHelper calls this when the database file has no schema yet, before any query
     * reaches it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("KUDBHelper", "Creating database.");
        // Reused for every table below; each table is dropped before it is created so the method
        // can build on a file that already holds some of these tables.
        String dropTableStatement;

        String artistCreateStatement;
        String artistTableName = "artist";
        dropTableStatement = "DROP TABLE IF EXISTS " + artistTableName + ";";
        // artist.objectId is the column the provider joins on to attach an artist name to an art
        // object.
        artistCreateStatement = "CREATE TABLE " + artistTableName + "( "
                + "name TEXT, activity TEXT, lifeDates TEXT, objectId INTEGER, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(artistCreateStatement);

        String objectCreateStatement;
        String objectTableName = "artObject";
        dropTableStatement = "DROP TABLE IF EXISTS " + objectTableName + ";";
        // objectId is the key that the media, artist, tour, exhibition and assignment link tables
        // refer to, while id is only the local row number. currLoc is also matched by text against
        // mapRoom identifiers in the provider's map join.
        objectCreateStatement = "CREATE TABLE " + objectTableName + "( "
                + "accessionNumber TEXT, creditLine TEXT, currLoc TEXT, desc TEXT, dimensionalData TEXT, geoAssoc TEXT, "
                + "material TEXT, objectDate TEXT, objectId INTEGER, title TEXT, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(objectCreateStatement);

        String mediaCreateStatement;
        String mediaTableName = "artObjectMedia";
        dropTableStatement = "DROP TABLE IF EXISTS " + mediaTableName + ";";
        // The youtube and tourMarker columns of this table are not declared here; they are added
        // by the version 3 and 7 steps of onUpgrade.
        mediaCreateStatement = "CREATE TABLE " + mediaTableName + "( "
                + "transcript TEXT, objectId INTEGER, linkId TEXT, name TEXT, desc TEXT, ext TEXT, "
                + "typeDesc TEXT, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(mediaCreateStatement);

        String exhibitionCreateStatement;
        String exhibitionTableName = "exhibition";
        dropTableStatement = "DROP TABLE IF EXISTS " + exhibitionTableName + ";";
        exhibitionCreateStatement = "CREATE TABLE " + exhibitionTableName + "( "
                + "exhibitionId INTEGER, title TEXT, desc TEXT, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(exhibitionCreateStatement);

        String exhibitionMediaCreateStatement;
        String exhibitionMediaTableName = "exhibitionMedia";
        dropTableStatement = "DROP TABLE IF EXISTS " + exhibitionMediaTableName + ";";
        exhibitionMediaCreateStatement = "CREATE TABLE " + exhibitionMediaTableName + "( "
                + "objectId INTEGER, exhibitionId INTEGER, linkId TEXT, name TEXT, desc TEXT, "
                + "ext TEXT, typeDesc TEXT, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(exhibitionMediaCreateStatement);

        String exhibitionObjectsCreateStatement;
        String exhibitionObjectsTableName = "exhibitionObjects";
        dropTableStatement = "DROP TABLE IF EXISTS " + exhibitionObjectsTableName + ";";
        exhibitionObjectsCreateStatement = "CREATE TABLE " + exhibitionObjectsTableName + "( "
                + "exhibitionId INTEGER, objectId INTEGER, weight INTEGER, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(exhibitionObjectsCreateStatement);

        String mapCreateStatement;
        String mapTableName = "map";
        dropTableStatement = "DROP TABLE IF EXISTS " + mapTableName + ";";
        // The desc column of map is added later, by the version 10 step.
        mapCreateStatement = "CREATE TABLE " + mapTableName + "( "
                + "name TEXT, weight INTEGER, webPath TEXT, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(mapCreateStatement);

        String mapRoomCreateStatement;
        String mapRoomTableName = "mapRoom";
        dropTableStatement = "DROP TABLE IF EXISTS " + mapRoomTableName + ";";
        mapRoomCreateStatement = "CREATE TABLE " + mapRoomTableName + "( "
                + "identifier TEXT, name TEXT, points TEXT, mapId INTEGER, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(mapRoomCreateStatement);

        String socialCreateStatement;
        String socialTableName = "socialMedia";
        dropTableStatement = "DROP TABLE IF EXISTS " + socialTableName + ";";
        socialCreateStatement = "CREATE TABLE " + socialTableName + "( "
                + "objectId INTEGER, outlet TEXT, url TEXT, linkId TEXT, name TEXT, desc TEXT, ext TEXT, typeDesc TEXT, "
                + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(socialCreateStatement);

        String surveyCreateStatement;
        String surveyTableName = "survey";
        dropTableStatement = "DROP TABLE IF EXISTS " + surveyTableName + ";";
        surveyCreateStatement = "CREATE TABLE " + surveyTableName + "( "
                + "type TEXT, question TEXT, weight INTEGER, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(surveyCreateStatement);

        String tourCreateStatement;
        String tourTableName = "tour";
        dropTableStatement = "DROP TABLE IF EXISTS " + tourTableName + ";";
        tourCreateStatement = "CREATE TABLE " + tourTableName + "( "
                + "tourId INTEGER, title TEXT, desc TEXT, groupName TEXT, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(tourCreateStatement);

        String tourMediaCreateStatement;
        String tourMediaTableName = "tourMedia";
        dropTableStatement = "DROP TABLE IF EXISTS " + tourMediaTableName + ";";
        tourMediaCreateStatement = "CREATE TABLE " + tourMediaTableName + "( "
                + "objectId INTEGER, tourId INTEGER, linkId TEXT, name TEXT, desc TEXT, "
                + "ext TEXT, typeDesc TEXT, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(tourMediaCreateStatement);

        String tourObjectCreateStatement;
        String tourObjectTableName = "tourObject";
        dropTableStatement = "DROP TABLE IF EXISTS " + tourObjectTableName + ";";
        tourObjectCreateStatement = "CREATE TABLE " + tourObjectTableName + "( "
                + "tourId INTEGER, objectId INTEGER, weight INTEGER, " + idColumnDefinition() + ");";
        db.execSQL(dropTableStatement);
        db.execSQL(tourObjectCreateStatement);

        // Starting from 0 runs every case from 0 through 11 in turn. That adds the beacon,
        // assignment, artObjectLink and whatsNew tables and all the later columns, so a fresh
        // install ends up with the same schema as an upgraded one.
        onUpgrade(db, 0, DATABASE_VERSION);

    }

    /**
     * Called by SQLiteOpenHelper with the stored version, and by onCreate with 0.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("KUDBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ".");
        String dropTableStatement;
        String createTableStatement;
        // No case ends with break until 11, so control falls through from the matching case to the
        // end. For example, oldVersion 7 adds tourMarker, re-creates whatsNew, adds alias, adds
        // map desc and then adds the three priority columns. An oldVersion of 12 or more matches
        // no case and changes nothing.
        switch (oldVersion) {

            // Case 0 is reached only through onCreate, since a stored database always has a
            // version of at least 1.
            case 0:
            case 1:

                String beaconCreateStatement;
                String beaconTableName = "beacon";
                dropTableStatement = "DROP TABLE IF EXISTS " + beaconTableName
                        + ";";
                beaconCreateStatement = "CREATE TABLE " + beaconTableName + "( "
                        + "uuid TEXT, major INTEGER, minor INTEGER, "
                        + idColumnDefinition() + ");";
                // Dropping first lets this step run both on a fresh file and on a version 1
                // database that may already hold these tables.
                db.execSQL(dropTableStatement);
                db.execSQL(beaconCreateStatement);

                String beaconLinkCreateStatement;
                String beaconLinkTableName = "beaconLink";
                dropTableStatement = "DROP TABLE IF EXISTS " + beaconLinkTableName
                        + ";";
                beaconLinkCreateStatement = "CREATE TABLE " + beaconLinkTableName + "( "
                        + "proximity INTEGER, beacon INTEGER, exhibition INTEGER, tour INTEGER, "
                        + "obj INTEGER, map INTEGER, " + idColumnDefinition() + ");";
                db.execSQL(dropTableStatement);
                db.execSQL(beaconLinkCreateStatement);

            // Version 2 databases start here and get the assignment tables.
            case 2:

                String assignmentCreateStatement;
                String assignmentTableName = "assignment";
                dropTableStatement = "DROP TABLE IF EXISTS " + assignmentTableName
                        + ";";
                assignmentCreateStatement = "CREATE TABLE " + assignmentTableName + "( "
                        + "assignmentId INTEGER, title TEXT, desc TEXT, " + idColumnDefinition() + ");";
                db.execSQL(dropTableStatement);
                db.execSQL(assignmentCreateStatement);

                String assignmentMediaCreateStatement;
                String assignmentMediaTableName = "assignmentMedia";
                dropTableStatement = "DROP TABLE IF EXISTS " + assignmentMediaTableName
                        + ";";
                assignmentMediaCreateStatement = "CREATE TABLE " + assignmentMediaTableName
                        + "( "
                        + "assignmentId INTEGER, linkId TEXT, name TEXT, desc TEXT, "
                        + "ext TEXT, typeDesc TEXT, " + idColumnDefinition() + ");";
                db.execSQL(dropTableStatement);
                db.execSQL(assignmentMediaCreateStatement);

                String assignmentObjectCreateStatement;
                String assignmentObjectTableName = "assignmentObject";
                dropTableStatement = "DROP TABLE IF EXISTS "
                        + assignmentObjectTableName + ";";
                assignmentObjectCreateStatement = "CREATE TABLE " + assignmentObjectTableName
                        + "( "
                        + "assignmentId INTEGER, objectId INTEGER, weight INTEGER, "
                        + idColumnDefinition() + ");";
                db.execSQL(dropTableStatement);
                db.execSQL(assignmentObjectCreateStatement);

            // ALTER TABLE ADD COLUMN raises an SQLite error if the column already exists. Unlike
            // the drop-and-create steps, these steps therefore depend on oldVersion matching what
            // the file really contains.
            case 3:
                String addYouTubeLinkStatement;
                addYouTubeLinkStatement = "ALTER TABLE artObjectMedia ADD COLUMN youtube TEXT;";
                db.execSQL(addYouTubeLinkStatement);

            case 4:
                String addObjectIdStatement;
                // Adds objectId to assignmentMedia, which was created in the version 2 step
                // without it.
                addObjectIdStatement = "ALTER TABLE assignmentMedia ADD COLUMN objectId INTEGER;";
                db.execSQL(addObjectIdStatement);

            // Version 5 has no step of its own and falls straight into the version 6 step.
            case 5:

            case 6:
                // artObjectLink is joined on sourceObjectId by the provider's complete-object
                // query.
                dropTableStatement = "DROP TABLE IF EXISTS artObjectLink;";
                createTableStatement = "CREATE TABLE artObjectLink( linkId INTEGER, sourceObjectId INTEGER, "
                        + "targetObjectId INTEGER, targetObjectTitle TEXT, description TEXT, "
                        + idColumnDefinition() + ");";
                db.execSQL(dropTableStatement);
                db.execSQL(createTableStatement);

            case 7:
                String addTourMarkerStatement;
                addTourMarkerStatement = "ALTER TABLE artObjectMedia ADD COLUMN tourMarker TEXT;";
                db.execSQL(addTourMarkerStatement);

            case 8:
                // whatsNew rows point at content through type and targetId; the provider's
                // what's-new query joins them to their targets.
                dropTableStatement = "DROP TABLE IF EXISTS whatsNew;";
                createTableStatement = "CREATE TABLE whatsNew( type TEXT, targetId INTEGER, desc TEXT, " + idColumnDefinition() + ");";
                db.execSQL(dropTableStatement);
                db.execSQL(createTableStatement);

            case 9:
                // Each of these single-statement steps still falls through into the next case.
                db.execSQL("ALTER TABLE artObject ADD COLUMN alias TEXT;");
            case 10:
                db.execSQL("ALTER TABLE map ADD COLUMN desc TEXT;");

            // The priority columns added here are read by the provider as sqWeight for ordering
            // exhibitions, tours and assignments. The break after them ends the fall-through
            // chain.
            case 11:
                db.execSQL("ALTER TABLE exhibition ADD COLUMN priority INTEGER;");
                db.execSQL("ALTER TABLE tour ADD COLUMN priority INTEGER;");
                db.execSQL("ALTER TABLE assignment ADD COLUMN priority INTEGER;");
                break;

        }
    }
}
