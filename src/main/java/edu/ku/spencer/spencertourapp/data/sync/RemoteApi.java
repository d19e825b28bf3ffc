/*
 * Builds the server URLs from one base that the beta flag or a system property can change, and
 * fetches a JSON object over GET. dataUrl, surveyUrl and checkUrl add endpoint names under the
 * api/v4/ path, and the asset methods add an id and three encoded name parts, or give null when a
 * part is missing. fetchJson connects, reads the whole body and parses it, closing everything in a
 * finally block and returning null on network, protocol or JSON failure.
 */
package edu.ku.spencer.spencertourapp.data.sync;

import android.net.Uri;
import android.util.Log;

import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds remote API URLs and fetches JSON data from them.
 */
public class RemoteApi {
    /**
     * Read only by baseUrl, where true selects the beta host.
     */
    private static boolean useBeta = false;

    public static String baseUrl() {
        // The flag picks the beta host; every API and asset URL is built from this base. The
        // system property "tourapp.baseUrl", when set, replaces the host, e.g. with a local server.
        return System.getProperty("tourapp.baseUrl", useBeta ? "http://beta.tourapp.example/" : "http://tourapp.example/");
    }

    public static String assetUrl(ArtObjectMedia media) {
        // media must not be null; its object id, link id, name and extension become the four path
        // parts.
        return assetUrl(media.getObjectId(), media.getLinkId(), media.getName(), media.getExt());
    }

    public static String assetUrl(Long id, String linkId, String title, String ext) {
        return buildAssetUrl(id, linkId, title, ext);
    }

    public static String dataUrl(Calendar dataDate) {
        String url = apiBaseUrl() + "data";
        if (null != dataDate) {
            // Appends whole seconds since the epoch, e.g. 90,500 ms gives data/90; the int cast
            // needs times below 2^31 seconds. With no date the URL ends at data.
            url += "/" + (int) (dataDate.getTimeInMillis() / 1000);
        }
        return url;
    }

    public static String surveyUrl() {
        return apiBaseUrl() + "survey";
    }

    public static String checkUrl() {
        return apiBaseUrl() + "check";
    }

    public static String buildAssetUrl(Long id, String linkId, String title, String ext) {
        // Gives null when any part fails the check; otherwise Locale.US keeps the id in ASCII
        // digits and Uri.encode escapes the strings, so id 12, link "a b", title "x", ext "jpg"
        // gives asset/12/a%20b/x.jpg.
        return !isAssetArgsValid(id, linkId, title, ext) ? null : apiBaseUrl() +
            "asset/" + String.format(Locale.US, "%d/%s/%s.%s", id, Uri.encode(linkId), Uri.encode(title), Uri.encode(ext));
    }

    private static boolean isAssetArgsValid(Long id, String linkId, String title, String ext) {
        // A null id, or a null or empty string part, fails the check.
        return !(null == id || null == linkId || linkId.isEmpty() || null == title || title.isEmpty() ||
            null == ext || ext.isEmpty());
    }

    private static String apiBaseUrl() {
        return baseUrl() + "api/v4/";
    }


    /**
     * Reads the response of a GET request to the given URL as a JSON object.
     * Returns null if the request or the parsing fails.
     */
    public static JSONObject fetchJson(URL url) {
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        JSONObject jsonData = null;

        try {
            httpConn = (HttpURLConnection) url.openConnection();
            // A stalled read fails after 10 s and an unreachable host after 15 s, each as an
            // IOException caught below.
            httpConn.setReadTimeout(10000 /* milliseconds */);
            httpConn.setConnectTimeout(15000 /* milliseconds */);
            httpConn.setRequestMethod("GET");
            httpConn.setDoInput(true);

            // Start the query
            httpConn.connect();
            // For an HTTP error status this throws IOException, so the method returns null rather
            // than an error body.
            inputStream = httpConn.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String responseBody = "";
            String line;

            // readLine drops line breaks, which JSON allows only as whitespace, so joining the
            // lines keeps the document intact.
            while ( (line = bufferedReader.readLine()) != null) {
                responseBody += line;
            }

            jsonData = new JSONObject(responseBody);
        } catch (ProtocolException protoEx) {
            Log.e("AppConstants", "getJSONData -> ProtocolException: " + protoEx.getMessage());
        } catch (IOException ioEx) {
            Log.e("AppConstants", "getJSONData -> IOException: " + ioEx.getMessage());
        } catch (JSONException jsonEx) {
            Log.e("AppConstants", "getJSONData -> JSONException: " + jsonEx.getMessage());
        } finally {
            // close the readers and the connection
            if (null != bufferedReader) {
                // Each close has its own try so one failure does not skip the later closes or the
                // disconnect.
                try {
                    bufferedReader.close();
                } catch (IOException ioEx) {
                    Log.e("AppConstants", "getJSONData -> IOException: Closing bufferReader\n" + ioEx.getMessage());
                }
            }
            if (null != inputStreamReader) {
                try {
                    inputStreamReader.close();
                } catch (IOException ioEx) {
                    Log.e("AppConstants", "getJSONData -> IOException: Closing inputStreamReader\n" + ioEx.getMessage());
                }
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ioEx) {
                    Log.e("AppConstants", "getJSONData -> IOException: Closing inputStream\n" + ioEx.getMessage());
                }
            }

            //  Close Http Request
            if (null != httpConn) {
                httpConn.disconnect();
            }
        }

        return jsonData;
    }

}
