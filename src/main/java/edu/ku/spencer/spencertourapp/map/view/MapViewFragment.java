/*
 * Shows a zoomable map image with its rooms outlined and opens RoomActivity for a tapped room.
 * onCreateView loads the map record, attaches the zoom handler and starts an image download. When
 * the bitmap arrives, showMapBitmap loads the map's rooms, draws each room's polygon onto a copy
 * of the image and caches the scaled polygons by room id. The tap listener converts a tap into
 * bitmap pixels, tests it against those cached polygons and opens the first match. The scale and
 * image size fields are set from the bitmap and read later by point parsing and tap handling.
 */
package edu.ku.spencer.spencertourapp.map.view;

import android.animation.Animator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.data.model.MapRoom;
import edu.ku.spencer.spencertourapp.data.model.TourMap;
import edu.ku.spencer.spencertourapp.maproom.RoomActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A fragment showing the details of a {@link TourMap}.
 */
public class MapViewFragment extends Fragment
{
    @Bind(R.id.image)
    ImageView mapImage;
    @Bind(R.id.progress_overlay)
    View progressOverlay;

    uk.co.senab.photoview.PhotoViewAttacher photoViewAttacher;
    private TourMap mapRecord;
    private MapRoom[] regions;
    /**
     * Scaled polygon vertices keyed by room row id; createRegionPath fills it and every tap
     * searches it, and only rooms with more than two points appear here.
     */
    private HashMap<Long, Point[]> regionPoints = new HashMap<>();

    /**
     * Multiplier from the 0–1000 region coordinate range to bitmap pixels; it stays 1.0 until a
     * bitmap is shown.
     */
    private double scale = 1.0;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public MapViewFragment()
    {
    }

    /**
     * MAP_ID selects the map record in onCreateView; MAP_TITLE is appended to room names when a
     * room is opened.
     */
    public static MapViewFragment newInstance(long mapId, String title)
    {
        MapViewFragment fragment = new MapViewFragment();
        Bundle args = new Bundle();
        args.putLong("MAP_ID", mapId);
        args.putString("MAP_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fullscreen_photo_view, container, false);
        ButterKnife.bind(this, rootView);

        // The overlay stays up until the load callback fades it out; if the load fails it stays
        // visible.
        progressOverlay.setVisibility(View.VISIBLE);

        long mapId = getArguments().getLong("MAP_ID", -1);

        // The map record has to be loaded here before loadRegions runs, because its row id filters
        // the room query and its web path builds the image URL.
        mapRecord = new TourMap();
        mapRecord.setRowId(mapId);
        mapRecord.load(getActivity().getContentResolver());

        photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(mapImage);
        photoViewAttacher.setOnPhotoTapListener(new PhotoTapListener());

        // The image is fetched from the remote base URL joined with the map's web path. It goes to
        // loadCallback instead of straight into the view, so the room outlines can be drawn first.
        Picasso.with(getContext())
                .load(RemoteApi.baseUrl() + "/" + mapRecord.getWebPath())
                .placeholder(R.color.Black_50)
                .into(loadCallback);
        return rootView;
    }

    /**
     * Kept in a field so the target stays referenced while loading, since Picasso holds targets
     * weakly, and so onDestroyView can cancel this same instance.
     */
    private Target loadCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            showMapBitmap(bitmap);
            // Fade out the progress overlay
            progressOverlay.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removing the faded overlay from layout keeps it from sitting
                            // invisibly above the image.
                            progressOverlay.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * The room list is queried fresh on each call, and the scale comes from the longer side: a
     * 2000×1500 bitmap gives scale 2.0, so a region point 250,100 lands at 500,200.
     */
    protected void showMapBitmap(Bitmap bitmap) {
        // Query and cache the item list
        regions = loadRegions();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Region coordinates are in a 0 - 1000 range; scale them to the
        // longer side of the image.
        if (imageWidth > imageHeight)
            scale = imageWidth / 1000.0;
        else
            scale = imageHeight / 1000.0;

        // A Canvas needs a mutable bitmap, so the loaded image is copied onto a new one. RGB_565
        // has no alpha, which is why white is filled underneath so transparent areas come out
        // white.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mutableBitmap);

        // Fill canvas with a white background
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        canvas.drawBitmap(bitmap, 0f, 0f, null);

        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAlpha(255);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics()));

        Paint fillPaint = new Paint();
        fillPaint.setColor(Color.GRAY);
        fillPaint.setAlpha(64);
        fillPaint.setStyle(Paint.Style.FILL);
        // Each room gets a translucent gray fill and then a one-dp black outline on top of it; a
        // null room list leaves the plain image.
        if (regions != null) {
            for (MapRoom region : regions) {
                Path path = createRegionPath(region);
                canvas.drawPath(path, fillPaint);
                canvas.drawPath(path, borderPaint);
            }
        }
        mapImage.setImageDrawable(new BitmapDrawable(getResources(), mutableBitmap));
        // The zoom handler is told the drawable changed so it recomputes its fit and zoom for the
        // new image.
        photoViewAttacher.update();
    }

    /**
     * Points are stored as "x,y|x,y|..." in 0–1000 units. Only a polygon with more than two points
     * is cached for tapping, while fewer points yield an empty path that draws nothing. A repeated
     * room id replaces the earlier polygon.
     */
    private Path createRegionPath(MapRoom region) {
        Path regionPath = new Path();
        String pointsArray[] = region.getPoints().trim().split("\\|");
        if (pointsArray.length > 2) {
            Point regionPoints[] = new Point[pointsArray.length];
            // First point moves us without drawing
            Point point = parsePoint(pointsArray[0]);
            regionPath.moveTo(point.x, point.y);
            regionPoints[0] = point;
            // Remaining points draw lines
            for (int j = 1; j < pointsArray.length; j++) {
                point = parsePoint(pointsArray[j]);
                regionPath.lineTo(point.x, point.y);
                regionPoints[j] = point;
            }

            this.regionPoints.put(region.getRowId(), regionPoints);
        }
        regionPath.close();
        return regionPath;
    }

    private Point parsePoint(String point) {
        String[] coordinates = point.split(",");
        // Each point is scaled to bitmap pixels as it is parsed; non-numeric coordinates throw
        // NumberFormatException.
        return scalePoint(new Point(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1])));
    }

    private Point scalePoint(Point point) {
        // The cast truncates toward zero, so 333 at scale 1.5 gives 499.
        return new Point((int) (point.x * scale), (int) (point.y * scale));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mapRecord = null;
        // Turns off Picasso's colored debug markers that show where each image came from.
        Picasso.with(getContext()).setIndicatorsEnabled(false);
    }

    /**
     * Returns this map's rooms in the model's sort order, with each array slot matching its cursor
     * row. It returns null when there is no cursor or no rows, and it closes the cursor whenever
     * one exists.
     */
    protected MapRoom[] loadRegions() {
        MapRoom[] regions = null;

        // Query and cache the list
        MapRoom model = new MapRoom();
        Cursor cursor = getContext().getContentResolver().query(
                model.getUri(), model.getProjection(), "mapId = ?",
                new String[]{Long.toString(mapRecord.getRowId())}, model.getSortOrder()
        );
        if (cursor != null && cursor.moveToFirst()) {
            regions = new MapRoom[cursor.getCount()];
            do {
                MapRoom record = new MapRoom();
                record.readCursor(cursor);
                regions[cursor.getPosition()] = record;
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return regions;
    }

    // Even-odd ray casting test for a point inside a polygon
    private boolean containsPoint(Point[] polygon, Point point) {
        int i, j;
        boolean c = false;
        // j trails i by one and starts at the last vertex, so the closing edge from the last
        // vertex to the first is also tested.
        for (i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            // An edge counts only when its endpoints lie on opposite sides of the tap's y, which
            // also keeps the divisor from being zero. The crossing x is then compared with the
            // tap, each crossing to its right flips the result, and an odd count means inside.
            if ((polygon[i].y > point.y) != (polygon[j].y > point.y) &&
                    (point.x < (polygon[j].x - polygon[i].x) * (point.y - polygon[i].y) / (polygon[j].y - polygon[i].y) + polygon[i].x))
                c = !c;
        }
        return c;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending load stops the callback from touching views after they are gone.
        Picasso.with(getContext()).cancelRequest(loadCallback);
    }

    private class PhotoTapListener implements uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener
    {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Tap coordinates arrive as fractions of the image, so multiplying by the bitmap size
            // puts them in the same pixel space as the cached polygons: 0.25,0.5 on a 2000×1500
            // bitmap gives 500,750.
            Point tappedPoint = new Point((int)(imageWidth * x), (int)(imageHeight * y));
            Iterator it = regionPoints.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                if (containsPoint((Point[])pairs.getValue(), tappedPoint)) {
                    // The matching MapRoom supplies the name. The outer loop stops at the first
                    // polygon hit, so overlapping rooms resolve by HashMap iteration order.
                    for (MapRoom region : regions) {
                        if (region.getRowId() == (long) pairs.getKey()) {
                            Intent intent = new Intent(getActivity(), RoomActivity.class);
                            intent.putExtra("COLLECTION_ID", region.getRowId());
                            // With a map title the room opens as "Room | Map", otherwise under its
                            // own name alone.
                            String mapTitle = getArguments().getString("MAP_TITLE", "");
                            if (mapTitle.length() > 0) {
                                intent.putExtra("COLLECTION_NAME", region.getName() + " | " + mapTitle);
                            } else {
                                intent.putExtra("COLLECTION_NAME", region.getName());
                            }
                            MapViewFragment.this.startActivity(intent);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }
}
