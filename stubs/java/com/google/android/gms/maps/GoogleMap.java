// Stand-in for Google Play services' GoogleMap (the map renderer can't run here). It draws no
// tiles: only the lines and the markers' icons, on a plain background, so a screenshot shows
// them. It keeps what the app adds so tests can read it back (getMarkers, getPolylines,
// getCameraPosition, getMapType, isMyLocationEnabled).
// - Camera: see Projection for the flat projection; zoom is kept within 2..21. Moves are
//   immediate, animateCamera's callback gets onFinish. A move that changes the camera calls the
//   camera-move listener, then (posted on the main looper) the camera-idle listener; a new map
//   reports idle once, after it is first handed to the app's OnMapReadyCallbacks.
// - Info windows: showInfoWindow asks the InfoWindowAdapter (getInfoWindow, else getInfoContents in
//   a white frame, else a text view with title and snippet; none for a marker without title) and
//   adds the view to the map view above the marker. Clicking it calls the info-window-click
//   listener.
// - Taps on the map view: a tap within 32 px of a marker clicks it (the marker-click listener; when
//   there is none or it returns false, the camera centres on the marker and its info window
//   opens). A tap elsewhere closes the open info window and calls the map-click listener with the
//   tapped LatLng.
// - snapshot draws the map view into a Bitmap.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final int TAP_RADIUS = 32;
    /** Used for a map view not laid out yet. */
    private static final int DEFAULT_SIZE = 256;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private Marker shownMarker;
    private View shownWindow;
    private boolean idlePending;

    GoogleMap(View view) {
        attach(view);
    }

    /** Draws on (and takes taps from) the given view of the map fragment. */
    void attach(View view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tap(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Read-back for tests: the markers added and not removed, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Read-back for tests: the lines added and not removed, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        next = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (!next.equals(camera)) {
            camera = next;
            view.invalidate();
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            postIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /** Also called by SupportMapFragment once the map was first handed to the app. */
    void postIdle() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** As the real map, needs a location permission to turn the layer on. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Called by the map view: each line, then each marker's icon standing on its position. */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polyline line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point last = null;
            for (LatLng position : line.getPoints()) {
                Point point = projection.toScreenLocation(position);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, point.x, point.y, paint);
                }
                last = point;
            }
        }
        paint.setColor(Color.RED);
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null
                    : BitmapFactory.decodeResource(view.getResources(), marker.getIcon().getResourceId());
            if (icon == null) {
                canvas.drawCircle(point.x, point.y - TAP_RADIUS / 2f, TAP_RADIUS / 2f, paint);
            } else {
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
            }
        }
    }

    /** Marker.showInfoWindow (Marker is in another package). */
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(view.getContext());
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(8, 8, 8, 8);
            detach(contents);
            frame.addView(contents);
            window = frame;
        }
        if (shownMarker != null) {
            hideInfoWindow(shownMarker);
        }
        detach(window);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        if (view instanceof ViewGroup) {
            window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Point point = getProjection().toScreenLocation(marker.getPosition());
            ((ViewGroup) view).addView(window, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            window.setX(point.x - window.getMeasuredWidth() / 2f);
            window.setY(point.y - window.getMeasuredHeight() - TAP_RADIUS);
        }
        shownMarker = marker;
        shownWindow = window;
    }

    /** Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (shownMarker == marker) {
            detach(shownWindow);
            shownMarker = null;
            shownWindow = null;
        }
    }

    /** Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return shownMarker == marker;
    }

    /** Marker.remove. */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    private static void detach(View child) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(x - point.x, y - point.y) <= TAP_RADIUS) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (shownMarker != null) {
            hideInfoWindow(shownMarker);
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
