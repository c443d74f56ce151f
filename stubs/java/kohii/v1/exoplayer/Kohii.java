/*
 * Replacement for Kohii (its ExoPlayer is not served here), with only the members the app calls:
 * a bound video plays in its VideoView while its page is the centred one of a registered list;
 * the others are paused.
 */
package kohii.v1.exoplayer;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

public class Kohii {

    private final Map<VideoView, Uri> bound = new WeakHashMap<>();

    public static Kohii get(Fragment fragment) {
        // Each call makes a new instance with its own bindings, unlike Kohii, whose get returns
        // one shared instance. A VideoView bound through one instance is therefore never played or
        // paused by a Manager registered on another.
        return new Kohii();
    }

    public Binder setUp(Uri uri) {
        return new Binder(uri);
    }

    public Manager register(Fragment fragment) {
        return new Manager(fragment);
    }

    public class Binder {
        private final Uri uri;

        Binder(Uri uri) {
            this.uri = uri;
        }

        public void bind(VideoView target) {
            if (uri.equals(bound.put(target, uri))) return;
            target.stopPlayback();
            target.setTag(null);
            target.setVisibility(View.VISIBLE);
            target.setOnPreparedListener(player -> player.setLooping(true));
            target.setOnErrorListener((player, what, extra) -> {
                target.setVisibility(View.INVISIBLE); // the page's image stays
                return true;
            });
        }
    }

    public class Manager {
        private final Fragment fragment;
        private RecyclerView bucket;

        Manager(Fragment fragment) {
            this.fragment = fragment;
            fragment.getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_RESUME) refresh();
                else if (event == Lifecycle.Event.ON_PAUSE) pauseAll();
            });
        }

        public Manager addBucket(View view) {
            bucket = (RecyclerView) view;
            bucket.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) refresh();
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) refresh();
                }
            });
            return this;
        }

        /** Plays the page nearest the list's centre, pauses every other. */
        void refresh() {
            if (bucket == null || !fragment.isResumed()) return;
            View centred = null;
            int centre = bucket.getWidth() / 2;
            for (int i = 0; i < bucket.getChildCount(); i++) {
                View child = bucket.getChildAt(i);
                int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - centre);
                if (centred == null || distance < Math.abs((centred.getLeft() + centred.getRight()) / 2 - centre)) {
                    centred = child;
                }
            }
            for (int i = 0; i < bucket.getChildCount(); i++) {
                View child = bucket.getChildAt(i);
                VideoView video = findVideo(child);
                if (video == null || !bound.containsKey(video)) continue;
                if (child == centred && video.getVisibility() == View.VISIBLE) {
                    if (video.getTag() == null) {
                        video.setTag(bound.get(video));
                        video.setVideoURI(bound.get(video));
                    }
                    video.start();
                } else {
                    video.pause();
                }
            }
        }

        private void pauseAll() {
            for (VideoView video : bound.keySet()) video.pause();
        }

        private VideoView findVideo(View view) {
            if (view instanceof VideoView) return (VideoView) view;
            if (!(view instanceof ViewGroup)) return null;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideo(group.getChildAt(i));
                if (found != null) return found;
            }
            return null;
        }
    }
}
