/*
 * Downloads one JSON document from the remote data endpoint on a background thread and rebuilds
 * the local tour content from it. `doInBackground` first fetches and checks the JSON. Only then
 * does it wipe every content-provider table through `clearTables`. It then hands each top-level
 * array to its own `load…` helper and publishes a rising percentage after each step. Every helper
 * turns array elements into `ContentValues` rows and writes them with `ContentResolver.bulkInsert`
 * in chunks. Helpers for nested data (art objects, maps, beacons) fill several batches in step so
 * that child rows are flushed together with their parents.
 */
package edu.ku.spencer.spencertourapp.data.sync;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic types are: no input parameters, an `Integer` sync percentage passed to
 * `publishProgress`, and a `Boolean` result that is `null` when the fetch fails and `true`
 * otherwise.
 */
public class ContentSyncTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Kept for the whole task; every delete and insert goes through this context's
     * `ContentResolver`.
     */
    private Context context;

    public ContentSyncTask(Context c) {
        context = c;
    }

    /**
     * Fills the columns shared by the media and social-media rows. JSON `linkID` maps to `linkId`
     * and JSON `description` maps to `desc`. Any key that is missing becomes an empty string
     * rather than null. Callers add their own id columns afterwards. `loadArtObjectMedia` later
     * overwrites `desc`, because `ContentValues.put` replaces an existing key.
     */
    private ContentValues buildCommonValues(JSONObject json) {
        ContentValues values = new ContentValues();
        values.put("linkId", json.optString("linkID", ""));
        values.put("name", json.optString("name", ""));
        values.put("ext", json.optString("ext", ""));
        values.put("typeDesc", json.optString("typeDesc", ""));
        values.put("desc", json.optString("description", ""));
        return values;
    }

    /**
     * Wipe all the data stored in the database.
     */
    private void clearTables() {
        // Each delete passes no selection and no arguments, so the whole table behind that URI is
        // targeted. The list covers every URI that the `load…` helpers below insert into. A new
        // loader needs a matching delete here, or its rows pile up across syncs.
        context.getContentResolver().delete(TourContentProvider.buildUri("artist/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("artObject/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("artObjectMedia/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("artObjectLink/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("beacon/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("beacon/link/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("exhibition/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("exhibitionMedia/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("exhibitionObjects/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("map/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("mapRoom/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("socialMedia/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("survey/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("whatsNew/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("tour/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("tourMedia/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("tourObject/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("assignment/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("assignmentMedia/"), null, null);
        context.getContentResolver().delete(TourContentProvider.buildUri("assignmentObject/"), null, null);
    }

    // ------------
    // Loading helpers

    ///////////////////////////////////////////////////////////////////////////
    // Exhibition(s)
    ///////////////////////////////////////////////////////////////////////////

    private void loadExhibitions(JSONArray exhibitions) {
        // Builds one `exhibition` row per JSON object. The same pattern runs through every helper:
        // per-element parsing inside a try, a flush check outside it, and a final flush after the
        // loop.
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("exhibition/");

        for (int i = 0; i < exhibitions.length(); i++) {
            try {
                JSONObject json = exhibitions.getJSONObject(i);
                // A missing `exhibitionID` defaults to -1. The element is then dropped by the `id
                // >= 0` check instead of throwing, so ids of 0 and above are stored.
                long id = json.optLong("exhibitionID", -1);
                if (id >= 0) {
                    ContentValues values = new ContentValues();
                    values.put("exhibitionId", id);
                    // `optString` without a fallback yields an empty string for a missing key.
                    // `optInt` on the next lines yields 0.
                    values.put("title", json.optString("title"));
                    values.put("desc", json.optString("displayDescription"));
                    values.put("priority", json.optInt("priority"));
                    batch.add(values);
                }
            } catch (JSONException e) {
                // Only a non-object element makes `getJSONObject` throw here. That element is
                // skipped, and the loop goes on to the flush check and the next index.
                Log.e("SyncCont", "loadExhibitionInformation -> JSONException: " + e.getMessage());
            }

            // break the exhibitions into chunks, limit at 500 tuples for each batch insert
            if (i % 500 == 0) {
                // The flush fires when i is 0, 500, 1000 and so on. For 1201 elements, the first
                // chunk holds at most element 0, the next chunks hold elements 1–500 and 501–1000,
                // and the final insert below sends 1001–1200. Skipped elements simply make a chunk
                // smaller.
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        // Sends whatever remains after the last flush. When the array length is 1, or ends right
        // after a flush, this is a zero-length array.
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Exhibition media rows use the shared media columns plus `exhibitionId` and `objectId`.
     * Entries with a missing or negative `exhibitionID` are dropped.
     */
    private void loadExhibitionMedia(JSONArray medias) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("exhibitionMedia/");

        for (int i = 0; i < medias.length(); i++) {
            try {
                JSONObject json = medias.getJSONObject(i);
                long id = json.optLong("exhibitionID", -1);
                if (id >= 0) {
                    ContentValues values = buildCommonValues(json);
                    values.put("exhibitionId", id);
                    // A missing `objectID` is stored as -1 rather than causing the row to be
                    // skipped.
                    values.put("objectId", json.optLong("objectID", -1));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadExhibitionMediaInformation -> JSONException: " + e.getMessage());
            }

            // break the entries into chunks, limit at 500 tuples for each batch insert
            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Assignment(s)
    ///////////////////////////////////////////////////////////////////////////

    private void loadAssignments(JSONArray assignments) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("assignment/");

        for (int i = 0; i < assignments.length(); i++) {
            try {
                JSONObject json = assignments.getJSONObject(i);
                // Unlike exhibitions, `getLong` throws when `assignmentID` is missing or not
                // numeric. The catch then drops the element, so the `>= 0` check only filters out
                // negative ids.
                long id = json.getLong("assignmentID");
                if (id >= 0) {
                    ContentValues values = new ContentValues();
                    values.put("assignmentId", id);
                    values.put("title", json.optString("title"));
                    values.put("desc", json.optString("displayDescription"));
                    values.put("priority", json.optInt("priority"));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadAssignmentInformation -> JSONException: " + e.getMessage());
            }

            // break the entries into chunks, limit at 500 tuples for each batch insert
            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Assignment media rows are built from the shared media columns plus the assignment id and
     * `objectId`. The `assignmentID` key is required and read with `getLong`.
     */
    private void loadAssignmentMedia(JSONArray assignmentMedia) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("assignmentMedia/");

        for (int i = 0; i < assignmentMedia.length(); i++) {
            try {
                JSONObject json = assignmentMedia.getJSONObject(i);
                long id = json.getLong("assignmentID");
                if (id >= 0) {
                    ContentValues values = buildCommonValues(json);
                    // The column key here is written `assignmentID`, as it stands in the code.
                    values.put("assignmentID", id);
                    values.put("objectId", json.optLong("objectID", -1));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadAssignmentMediaInformation -> JSONException: " + e.getMessage());
            }

            // break the entries into chunks, limit at 500 tuples for each batch insert
            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    ///////////////////////////////////////////////////////////////////////////

    private void loadTours(JSONArray tours) {
        // Tour rows mirror assignment rows: `tourId`, `title`, `desc` from `displayDescription`,
        // and `priority`.
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("tour/");

        for (int i = 0; i < tours.length(); i++) {
            try {
                JSONObject json = tours.getJSONObject(i);
                // A missing `tourID` throws and skips the element; a negative one is filtered by
                // the next check.
                long id = json.getLong("tourID");
                if (id >= 0) {
                    ContentValues values = new ContentValues();
                    values.put("tourId", id);
                    values.put("title", json.optString("title"));
                    values.put("desc", json.optString("displayDescription"));
                    values.put("priority", json.optInt("priority"));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadTourInformation -> JSONException: " + e.getMessage());
            }

            // break the entries into chunks, limit at 500 tuples for each batch insert
            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Tour media rows use the shared media columns plus `tourId` and `objectId`. Here a missing
     * `tourID` falls back to -1 and is dropped without an exception.
     */
    private void loadTourMedia(JSONArray tourMedia) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("tourMedia/");

        for (int i = 0; i < tourMedia.length(); i++) {
            try {
                JSONObject json = tourMedia.getJSONObject(i);
                long id = json.optLong("tourID", -1);
                if (id >= 0) {
                    ContentValues values = buildCommonValues(json);
                    values.put("tourId", id);
                    values.put("objectId", json.optLong("objectID", -1));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadTourMediaInformation -> JSONException: " + e.getMessage());
            }

            // break the entries into chunks, limit at 500 tuples for each batch insert
            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Each art object yields one `artObject` row plus link rows into three join tables. Each link
     * row joins the object to an exhibition, a tour or an assignment and carries a weight. All
     * four batches share one loop index, so the flush writes parent and link rows together.
     */
    private void loadArtObjects(JSONArray artObjects) {
        ArrayList<ContentValues> objectBatch = new ArrayList<>();
        ArrayList<ContentValues> exhibitionObjectBatch = new ArrayList<>();
        ArrayList<ContentValues> tourObjectBatch = new ArrayList<>();
        ArrayList<ContentValues> assignmentObjectBatch = new ArrayList<>();
        Uri objectUri = TourContentProvider.buildUri("artObject/");
        Uri exhibitionObjectUri = TourContentProvider.buildUri("exhibitionObjects/");
        Uri tourObjectUri = TourContentProvider.buildUri("tourObject/");
        Uri assignmentObjectUri = TourContentProvider.buildUri("assignmentObject/");

        for (int i = 0; i < artObjects.length(); i++) {
            try {
                JSONObject json = artObjects.getJSONObject(i);

                ContentValues values = new ContentValues();
                // `objectID` is required: a missing one throws and skips the object with all its
                // links. Unlike the other helpers, there is no sign check, so a negative id is
                // stored.
                Long objectID = json.getLong("objectID");
                values.put("objectId", objectID);
                values.put("title", json.optString("title"));
                values.put("desc", json.optString("descriptionData"));
                values.put("accessionNumber", json.optString("accessionNumber"));
                values.put("creditLine", json.optString("creditLine"));
                values.put("currLoc", json.optString("currLoc"));
                values.put("alias", json.optString("alias"));
                values.put("geoAssoc", json.optString("geoAssoc"));
                values.put("objectDate", json.optString("objectDate"));
                values.put("material", json.optString("material"));
                values.put("dimensionalData", json.optString("dimensionalData"));
                // The object row is queued before its links are read. If a link element later
                // fails to parse, the object row and any links already queued stay, and only the
                // remaining links of that object are lost.
                objectBatch.add(values);

                // `optJSONArray` returns null for a missing or non-array key, so objects without
                // exhibitions just add no join rows.
                JSONArray links = json.optJSONArray("exhibition");
                if(links != null) {
                    for (int j = 0; j < links.length(); j++) {
                        JSONObject linkJson = links.getJSONObject(j);

                        ContentValues linkValues = new ContentValues();
                        linkValues.put("objectId", objectID);
                        // The link's `id` becomes the exhibition id and its `priority` becomes
                        // `weight`. Missing values fall back to 0 for both.
                        linkValues.put("exhibitionId", linkJson.optLong("id"));
                        linkValues.put("weight", linkJson.optInt("priority"));
                        exhibitionObjectBatch.add(linkValues);
                    }
                }
                // The same variable is reused for the tour links. The null check below guards
                // against objects that list no tours.
                links = json.optJSONArray("tour");
                if(links != null) {
                    for (int j = 0; j < links.length(); j++) {
                        JSONObject linkJson = links.getJSONObject(j);

                        ContentValues linkValues = new ContentValues();
                        linkValues.put("objectId", objectID);
                        linkValues.put("tourId", linkJson.optLong("id"));
                        linkValues.put("weight", linkJson.optInt("priority"));
                        tourObjectBatch.add(linkValues);
                    }
                }
                // Assignment links follow the same shape as exhibition and tour links, keyed by
                // `assignmentId`.
                links = json.optJSONArray("assignment");
                if(links != null) {
                    for (int j = 0; j < links.length(); j++) {
                        JSONObject linkJson = links.getJSONObject(j);

                        ContentValues linkValues = new ContentValues();
                        linkValues.put("objectId", objectID);
                        linkValues.put("assignmentId", linkJson.optLong("id"));
                        linkValues.put("weight", linkJson.optInt("priority"));
                        assignmentObjectBatch.add(linkValues);
                    }
                }
            } catch (JSONException e) {
                // A failure anywhere in this object ends its processing but not the loop. Rows
                // already added for it remain in the batches.
                Log.e("SyncCont", "loadArtObjectInformation -> JSONException: " + e.getMessage());
            }

            // break the entries into chunks, limit at 500 tuples for each batch insert
            if (i % 500 == 0) {
                // All four tables are flushed at the same index and then cleared. No batch is ever
                // carried past a flush, which would mix chunks.
                context.getContentResolver().bulkInsert(objectUri, objectBatch.toArray(new ContentValues[objectBatch.size()]));
                context.getContentResolver().bulkInsert(exhibitionObjectUri, exhibitionObjectBatch.toArray(new ContentValues[exhibitionObjectBatch.size()]));
                context.getContentResolver().bulkInsert(tourObjectUri, tourObjectBatch.toArray(new ContentValues[tourObjectBatch.size()]));
                context.getContentResolver().bulkInsert(assignmentObjectUri, assignmentObjectBatch.toArray(new ContentValues[assignmentObjectBatch.size()]));
                objectBatch.clear();
                exhibitionObjectBatch.clear();
                tourObjectBatch.clear();
                assignmentObjectBatch.clear();
            }
        }
        // Final flush of all four batches. Each may be empty; for example, an object list with no
        // tour links sends an empty `tourObject` array.
        context.getContentResolver().bulkInsert(objectUri, objectBatch.toArray(new ContentValues[objectBatch.size()]));
        context.getContentResolver().bulkInsert(exhibitionObjectUri, exhibitionObjectBatch.toArray(new ContentValues[exhibitionObjectBatch.size()]));
        context.getContentResolver().bulkInsert(tourObjectUri, tourObjectBatch.toArray(new ContentValues[tourObjectBatch.size()]));
        context.getContentResolver().bulkInsert(assignmentObjectUri, assignmentObjectBatch.toArray(new ContentValues[assignmentObjectBatch.size()]));
    }

    /**
     * Art object media rows hold the shared media columns plus the object id, transcript, video
     * and tour-marker fields. Elements with a missing `objectID` throw and are skipped; negative
     * ids are filtered out.
     */
    private void loadArtObjectMedia(JSONArray media) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("artObjectMedia/");

        for (int i = 0; i < media.length(); i++) {
            try {
                JSONObject json = media.getJSONObject(i);

                long id = json.getLong("objectID");
                if (id >= 0) {
                    ContentValues values = buildCommonValues(json);
                    values.put("objectId", id);
                    values.put("transcript", json.optString("transcript"));
                    values.put("youtube", json.optString("youtube"));
                    values.put("tourMarker", json.optString("tourMarker"));
                    // This replaces the `desc` set by `buildCommonValues` from `description` with
                    // `displayDescription`. A media item with only a `description` therefore ends
                    // up with an empty `desc`.
                    values.put("desc", json.optString("displayDescription", ""));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadArtObjectMediaInformation -> JSONException: " + e.getMessage());
            }

            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Stores links between art objects: source id, target id and title, and a description.
     */
    private void loadArtObjectLinks(JSONArray links) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("artObjectLink/");

        for (int i = 0; i < links.length(); i++) {
            try {
                JSONObject json = links.getJSONObject(i);

                // The value read from "sourceObjectID" is stored as the source column. The JSON
                // "targetObjectID" fills the target column.
                long sourceObjectId = json.getLong("sourceObjectID");
                // Links with a negative source id are dropped. The target id is not checked and
                // defaults to 0 when missing.
                if (sourceObjectId >= 0) {
                    ContentValues values = new ContentValues();
                    // `linkID` is read as a number here, while `buildCommonValues` reads the same
                    // key as a string for media rows.
                    values.put("linkId", json.optLong("linkID"));
                    values.put("sourceObjectId", sourceObjectId);
                    values.put("targetObjectId", json.optLong("targetObjectID"));
                    values.put("targetObjectTitle", json.optString("targetObjectTitle"));
                    values.put("description", json.optString("description"));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadArtObjectLinkInformation -> JSONException: " + e.getMessage());
            }

            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Artist rows are keyed by the JSON `objectID` and stored as `objectId`. A missing id throws
     * and skips the artist; a negative one is filtered.
     */
    private void loadArtists(JSONArray artists) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("artist/");

        for (int i = 0; i < artists.length(); i++) {
            try {
                JSONObject json = artists.getJSONObject(i);

                long id = json.getLong("objectID");
                if (id >= 0) {
                    ContentValues values = new ContentValues();
                    values.put("objectId", id);
                    values.put("name", json.optString("name"));
                    values.put("activity", json.optString("activity"));
                    values.put("lifeDates", json.optString("lifeDates"));
                    batch.add(values);
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadArtistInformation -> JSONException: " + e.getMessage());
            }

            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Social media entries have no id filter: every element that is a JSON object becomes a row.
     */
    private void loadSocialMedia(JSONArray socialMedias) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("socialMedia/");

        for (int i = 0; i < socialMedias.length(); i++) {
            try {
                JSONObject json = socialMedias.getJSONObject(i);

                ContentValues values = buildCommonValues(json);
                values.put("outlet", json.optString("outlet"));
                values.put("url", json.optString("url"));
                // A missing `objectID` is stored as -1.
                values.put("objectId", json.optLong("objectID", -1));
                batch.add(values);
            } catch (JSONException e) {
                Log.e("SyncCont", "loadSocialMediaInformation -> JSONException: " + e.getMessage());
            }

            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Every parsable element becomes a row with no filtering.
     */
    private void loadWhatsNew(JSONArray whatsNew) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("whatsNew/");

        for (int i = 0; i < whatsNew.length(); i++) {
            try {
                JSONObject json = whatsNew.getJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("desc", json.optString("displayDescription"));
                values.put("type", json.optString("type"));
                // The key read here is `targetId` with a lowercase "d". A missing value is stored
                // as -1.
                values.put("targetId", json.optLong("targetId", -1));
                batch.add(values);
            } catch (JSONException e) {
                Log.e("SyncCont", "loadWhatsNewInformation -> JSONException: " + e.getMessage());
            }

            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Each map yields one `map` row and a `mapRoom` row for each of its rooms. Rooms are linked
     * back through the parent map's `id`.
     */
    private void loadMappings(JSONArray maps) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        ArrayList<ContentValues> roomBatch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("map/");
        Uri roomUri = TourContentProvider.buildUri("mapRoom/");

        for (int i = 0; i < maps.length(); i++) {
            try {
                JSONObject json = maps.getJSONObject(i);
                ContentValues values = new ContentValues();
                // `id`, `name` and `image` are read with throwing getters, so a map lacking any of
                // them is skipped along with all its rooms. `order` and `description` are optional
                // and default to 0 and an empty string.
                long id = json.getLong("id");
                values.put("id", id);
                values.put("name", json.getString("name"));
                values.put("weight", json.optInt("order"));
                values.put("webPath", json.getString("image"));
                values.put("desc", json.optString("description"));
                batch.add(values);

                // As with art objects, the map row is already queued. A room element that is not
                // an object stops the remaining rooms but keeps the map and any rooms added before
                // it.
                JSONArray rooms = json.optJSONArray("rooms");
                if (rooms != null) {
                    for (int j = 0; j < rooms.length(); j++) {
                        JSONObject room = rooms.getJSONObject(j);
                        ContentValues roomValues = new ContentValues();
                        roomValues.put("name", room.optString("name"));
                        roomValues.put("identifier", room.optString("identifier"));
                        roomValues.put("points", room.optString("points"));
                        // Every room row carries the parent map's id. This is the only link
                        // between the two tables written here.
                        roomValues.put("mapId", id);
                        roomBatch.add(roomValues);
                    }
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadMappingInformation -> JSONException: " + e.getMessage());
            }

            // Map and room batches are flushed together, so the rooms of a flushed map are
            // inserted in the same step.
            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                context.getContentResolver().bulkInsert(roomUri, roomBatch.toArray(new ContentValues[roomBatch.size()]));
                batch.clear();
                roomBatch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
        context.getContentResolver().bulkInsert(roomUri, roomBatch.toArray(new ContentValues[roomBatch.size()]));
    }

    /**
     * Survey question rows need a numeric `id`; if it is missing, the element is skipped.
     */
    private void loadSurveys(JSONArray surveys) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("survey/");

        for (int i = 0; i < surveys.length(); i++) {
            try {
                JSONObject json = surveys.getJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("id", json.getLong("id"));
                // `weight` is read with `optString`, so a numeric weight is stored as its text
                // form, and a missing one as an empty string.
                values.put("weight", json.optString("weight"));
                values.put("type", json.optString("type"));
                values.put("question", json.optString("question"));
                batch.add(values);
            } catch (JSONException e) {
                Log.e("SyncCont", "loadSurveyInformation -> JSONException: " + e.getMessage());
            }

            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                batch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
    }

    /**
     * Each beacon yields one `beacon` row holding uuid, major and minor. Its `links` array yields
     * `beacon/link` rows, each pointing at one or more exhibition, tour, object or map ids.
     */
    private void loadBeacons(JSONArray beacons) {
        ArrayList<ContentValues> batch = new ArrayList<>();
        ArrayList<ContentValues> linkBatch = new ArrayList<>();
        Uri uri = TourContentProvider.buildUri("beacon/");
        Uri linkUri = TourContentProvider.buildUri("beacon/link/");

        for (int i = 0; i < beacons.length(); i++) {
            try {
                JSONObject json = beacons.getJSONObject(i);

                ContentValues values = new ContentValues();
                // A beacon without a numeric `id` throws and is skipped with all its links.
                // `major` and `minor` default to 0.
                long id = json.getLong("id");
                values.put("id", id);
                values.put("uuid", json.optString("uuid"));
                values.put("major", json.optInt("major"));
                values.put("minor", json.optInt("minor"));
                batch.add(values);

                JSONArray links = json.optJSONArray("links");
                if (links != null) {
                    for (int j = 0; j < links.length(); j++) {
                        JSONObject link = links.getJSONObject(j);
                        // All four target keys, plus `id` and `range` below, are read with
                        // throwing getters. A link missing any of them aborts the rest of this
                        // beacon's links, but the beacon row and any earlier links remain queued.
                        long exhibitionId = link.getLong("exhibition");
                        long tourId = link.getLong("tour");
                        long objectId = link.getLong("object");
                        long mapId = link.getLong("map");

                        // only add entries that have a target
                        if (exhibitionId >= 0 || tourId >= 0 || objectId >= 0 || mapId >= 0) {
                            // For a link with exhibition -1, tour -1, object 12 and map -1, the
                            // check passes because one target is 0 or above. A link with all four
                            // at -1 is dropped.
                            ContentValues linkValues = new ContentValues();
                            linkValues.put("id", link.getLong("id"));
                            // The JSON `range` is stored as `proximity`, and the object target
                            // goes into the `obj` column.
                            linkValues.put("proximity", link.getInt("range"));
                            linkValues.put("beacon", id);
                            linkValues.put("exhibition", exhibitionId);
                            linkValues.put("tour", tourId);
                            linkValues.put("obj", objectId);
                            linkValues.put("map", mapId);
                            linkBatch.add(linkValues);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("SyncCont", "loadBeaconInformation -> JSONException: " + e.getMessage());
            }

            // Beacon and link batches are flushed together at the same index, as in the other
            // helpers with nested rows.
            if (i % 500 == 0) {
                context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
                context.getContentResolver().bulkInsert(linkUri, linkBatch.toArray(new ContentValues[linkBatch.size()]));
                batch.clear();
                linkBatch.clear();
            }
        }
        context.getContentResolver().bulkInsert(uri, batch.toArray(new ContentValues[batch.size()]));
        context.getContentResolver().bulkInsert(linkUri, linkBatch.toArray(new ContentValues[linkBatch.size()]));
    }

    // ------------
    // Async Task

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays null if the URL cannot be built, which sends control to the early return below.
        JSONObject json = null;

        // Mark 0% progress of sync
        publishProgress(0);

        // Fetch all the information from the data url
        try {
            // `RemoteApi.dataUrl(null)` supplies the URL string. A malformed result is logged and
            // leaves `json` null.
            URL dataUrl = new URL(RemoteApi.dataUrl(null));
            json = RemoteApi.fetchJson(dataUrl);
        } catch (MalformedURLException e) {
            Log.e("SyncCont", "MalformedURLException (getJSONData): " + e.getMessage());
        }
        // Returning before `clearTables` means a failed or empty download leaves the existing
        // stored content untouched. The `null` result distinguishes this case from a completed
        // sync.
        if (json == null || json.length() <= 0) {
            return null;
        }

        // Mark 5% progress of sync
        publishProgress(5);

        Log.d("SyncCont", "Handle data wipe");
        // The wipe runs only after a non-empty document is in hand, and before any loader. Every
        // table therefore holds only rows from this sync once loading starts.
        clearTables();

        // Mark 10% progress of sync
        publishProgress(10);

        ///////////////////////////////////////////////////////////////////////////
        // Exhibitions (Exhibition)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['Exhibition'] data");
        try {
            // `getJSONArray` throws when the top-level key is missing or not an array. That skips
            // this one section with a log entry, and later sections still load.
            loadExhibitions(json.getJSONArray("Exhibition"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadExhibitionInformation): " + e.getMessage());
        }

        // Mark 20% progress of sync
        publishProgress(20);

        ///////////////////////////////////////////////////////////////////////////
        // (ExhibitionMedia)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['ExhibitionMedia'] data");
        try {
            loadExhibitionMedia(json.getJSONArray("ExhibitionMedia"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadExhibitionMediaInformation): " + e.getMessage());
        }

        // Mark 25% progress of sync
        publishProgress(25);

        ///////////////////////////////////////////////////////////////////////////
        // Tour(s) data (Tour)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['Tour'] data");
        try {
            loadTours(json.getJSONArray("Tour"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadTourInformation): " + e.getMessage());
        }

        // Mark 30% progress of sync
        publishProgress(30);

        ///////////////////////////////////////////////////////////////////////////
        // (TourMedia)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['TourMedia'] data");
        try {
            loadTourMedia(json.getJSONArray("TourMedia"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadTourMediaInformation): " + e.getMessage());
        }

        // Mark 35% progress of sync
        publishProgress(35);

        ///////////////////////////////////////////////////////////////////////////
        // Assignment data (Assignment)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['Assignment'] data");
        try {
            loadAssignments(json.getJSONArray("Assignment"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadAssignmentInformation): " + e.getMessage());
        }

        // Mark 40% progress of sync
        publishProgress(40);

        ///////////////////////////////////////////////////////////////////////////
        // (AssignmentMedia)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['AssignmentMedia'] data");
        try {
            loadAssignmentMedia(json.getJSONArray("AssignmentMedia"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadAssignmentMediaInformation): " + e.getMessage());
        }

        // Mark 45% progress of sync
        publishProgress(45);

        ///////////////////////////////////////////////////////////////////////////
        // Art Objects (ArtObject, ExhibitionObjects, TourObject, AssignmentObject)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['ArtObject'] data");
        try {
            // Art objects also fill the exhibition, tour and assignment join tables, so this
            // single section covers four tables.
            loadArtObjects(json.getJSONArray("ArtObject"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadArtObjectInformation): " + e.getMessage());
        }

        // Mark 50% progress of sync
        publishProgress(50);

        ///////////////////////////////////////////////////////////////////////////
        // (ArtObjectMedia)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['ArtObjectMedia'] data");
        try {
            loadArtObjectMedia(json.getJSONArray("ArtObjectMedia"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadArtObjectMediaInformation): " + e.getMessage());
        }

        // Mark 55% progress of sync
        publishProgress(55);

        ///////////////////////////////////////////////////////////////////////////
        // (ArtObjectLinks)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['ArtObjectLinks'] data");
        try {
            loadArtObjectLinks(json.getJSONArray("ArtObjectLinks"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadArtObjectLinkInformation): " + e.getMessage());
        }

        // Mark 60% progress of sync
        publishProgress(60);

        ///////////////////////////////////////////////////////////////////////////
        // Artists (Artist)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['Artist'] data");
        try {
            loadArtists(json.getJSONArray("Artist"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadArtistInformation): " + e.getMessage());
        }

        // Mark 65% progress of sync
        publishProgress(65);

        ///////////////////////////////////////////////////////////////////////////
        // Social Media (SocialMedia)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['SocialMedia'] data");
        try {
            loadSocialMedia(json.getJSONArray("SocialMedia"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadSocialMediaInformation): " + e.getMessage());
        }

        // Mark 70% progress of sync
        publishProgress(70);

        ///////////////////////////////////////////////////////////////////////////
        // "What's New" (WhatsNew)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['WhatsNew'] data");
        try {
            loadWhatsNew(json.getJSONArray("WhatsNew"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadWhatsNewInformation): " + e.getMessage());
        }

        // Mark 75% progress of sync
        publishProgress(75);

        ///////////////////////////////////////////////////////////////////////////
        // Mapping (Map, MapRoom)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['Mapping'] data");
        try {
            // Map rooms are nested inside each map entry, so this section fills both `map` and
            // `mapRoom`.
            loadMappings(json.getJSONArray("Mapping"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadMappingInformation): " + e.getMessage());
        }

        // Mark 80% progress of sync
        publishProgress(80);

        ///////////////////////////////////////////////////////////////////////////
        // Survey (Survey)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['Survey'] data");
        try {
            loadSurveys(json.getJSONArray("Survey"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadSurveyInformation): " + e.getMessage());
        }

        // Mark 90% progress of sync
        publishProgress(90);

        ///////////////////////////////////////////////////////////////////////////
        // Beacons (Beacon, BeaconDetail)
        ///////////////////////////////////////////////////////////////////////////

        Log.d("SyncCont", "Handle json['Beacon'] data");
        try {
            // Beacon links are nested inside each beacon, so this section fills both `beacon` and
            // `beacon/link`.
            loadBeacons(json.getJSONArray("Beacon"));
        } catch (JSONException e) {
            Log.e("SyncCont", "JSONException (loadBeaconInformation): " + e.getMessage());
        }

        // Mark 95% progress of sync
        publishProgress(95);

        // `true` is returned whenever the download succeeded, even if individual sections or
        // elements failed to parse and were only logged.
        return true;
    }
}
