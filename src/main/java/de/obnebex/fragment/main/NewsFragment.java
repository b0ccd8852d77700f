/*
 * Shows the session's news as a list and fetches the missing pictures in the background. The list
 * reads Session.news once, in onCreateView, and every row reads its bitmap from Session.pics each
 * time it is drawn. For each entry onCreateView starts a LoadImageAsyncRequest when the picture is
 * not cached yet, and it reports the entry's id to the activity. When a load finishes, imageLoaded
 * redraws the list, so the rows re-read Session.pics. The activity must be attached before
 * onCreateView runs, because onCreateView calls it through mListener.
 */
package de.obnebex.fragment.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.obnebex.json.News;
import de.obnebex.listener.OnImagesLoadedListener;
import de.obnebex.main.R;
import de.obnebex.requests.LoadImageAsyncRequest;
import de.obnebex.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the news of the session, each with its picture once loaded into Session.pics.
 * Activities that contain this fragment must implement the
 * {@link NewsFragment.OnNewsFragmentInteractionListener} interface.
 * Use the {@link NewsFragment#newInstance} factory method to create an instance.
 */
public class NewsFragment extends Fragment implements OnImagesLoadedListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null for the whole time between the
     * two, which includes onCreateView.
     */
    private OnNewsFragmentInteractionListener mListener;
    /**
     * Kept as a field so that imageLoaded can redraw the rows that are already shown.
     */
    private ArrayAdapter<News.Entry> newsAdapter;

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are unused; callers pass null.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_news, container, false);
        // The news may not have arrived yet; MainActivity shows a new NewsFragment when they do.
        List<News.Entry> entries = Session.news != null ? Session.news.getNews() : new ArrayList<News.Entry>();
        // Backed by the list the session holds, or by an empty list, so with no news the list
        // shows no rows.
        newsAdapter = new ArrayAdapter<News.Entry>(getActivity(), R.layout.fragment_news_item, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row view that is handed back is reused, and only a new one is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_news_item, parent, false);
                }
                News.Entry entry = getItem(position);
                ((TextView) convertView.findViewById(R.id.newsTitle)).setText(entry.getTitle());
                ((TextView) convertView.findViewById(R.id.newsDate)).setText(entry.getDate());
                ((TextView) convertView.findViewById(R.id.newsText)).setText(entry.getText());
                Bitmap pic = Session.pics.get(entry.getImageID());
                ImageView imageView = (ImageView) convertView.findViewById(R.id.newsPic);
                // Both branches set the image, so a reused row never keeps the picture of the
                // entry it showed before.
                if (pic != null) {
                    imageView.setImageBitmap(pic);
                } else {
                    imageView.setImageResource(R.drawable.progress_animated);
                }
                return convertView;
            }
        };
        listView.setAdapter(newsAdapter);
        // Only ids that are missing from Session.pics are requested, so a fragment built again
        // does not refetch pictures already cached. Two entries with the same image id, or a view
        // built again before a load ends, can still start two loads for one id.
        for (News.Entry entry : entries) {
            if (entry.getImageID() != null && !Session.pics.containsKey(entry.getImageID())) {
                new LoadImageAsyncRequest(getActivity(), this).execute(entry.getImageID());
            }
            // Called for every entry, including entries that have no picture.
            mListener.onNewsLoaded(String.valueOf(entry.getId()));
        }
        return listView;
    }

    @Override
    public void imageLoaded(Integer imageID) {
        // Called after every attempt, including a failed one, so the failed rows keep the progress
        // animation.
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnNewsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsFragmentInteractionListener");
        }
        // The activity is told before the options menu is rebuilt, so the menu can reflect that
        // this screen is showing.
        mListener.onNewsFragmentAttached();
        // Also shown without the drawer: MainActivity brings this screen up when the news arrive.
        ActivityCompat.invalidateOptionsMenu(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnNewsFragmentInteractionListener {
        /**
         * Told the id of each news entry that the list shows.
         */
        void onNewsLoaded(String id);
        void onNewsFragmentAttached();
    }
}
