// Stand-in for Google Play services' SupportMapFragment (the map renderer can't run here): a plain
// Fragment whose view is a FrameLayout in a light map colour on which its one stand-in GoogleMap
// (see GoogleMap) draws the app's lines and markers.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE8E4D8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean idleReported;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                if (map != null) {
                    map.draw(canvas);
                }
                super.dispatchDraw(canvas);
            }
        };
        view.setBackgroundColor(MAP_BACKGROUND);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.attach(view);
        }
        deliver();
    }

    /** Calls back on the main looper once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (map != null && getView() != null) {
            deliver();
        }
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a view (destroyed meanwhile) the callbacks wait for the next one.
                if (getView() == null) {
                    return;
                }
                List<OnMapReadyCallback> ready = new ArrayList<>(callbacks);
                callbacks.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(map);
                }
                if (!ready.isEmpty() && !idleReported) {
                    idleReported = true;
                    map.postIdle();
                }
            }
        });
    }
}
