/*
 * Shows search results that arrive as a JSON string. The host creates the fragment and passes in
 * the raw response and the search text through the chained setters. onCreateView then parses the
 * response into MediaItem rows for a RecyclerView. The data and query strings are saved to and
 * restored from the instance-state bundle, so a recreated fragment rebuilds the same list without
 * a new request. Row clicks go to the adapter together with the listener taken from the host
 * activity in onAttach, and the host must implement OnListFragmentInteractionListener or attaching
 * fails.
 */
package com.syvetor.mizplayer.browse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.appevents.AppEventsConstants;
import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.util.MetaTranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class MediaItemFragment extends Fragment {

    /**
     * This is only set here, so onCreateView always takes the single-column LinearLayoutManager
     * branch.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    @BindView(R.id.search_status_textview)
    TextView searchStatusTextView;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    /**
     * Holds the raw search response text, which must be set before the view is created because
     * onCreateView parses it.
     */
    String data;
    /**
     * Holds the search text, which is shown in the toolbar title and sent with the analytics
     * event.
     */
    String query;

    public String getData() {
        return data;
    }

    /**
     * Returns this so that creation and setup can chain, e.g. new
     * MediaItemFragment().setData(json).setQuery("abc").
     */
    public MediaItemFragment setData(String data) {
        this.data = data;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public MediaItemFragment setQuery(String query) {
        this.query = query;
        return this;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MediaItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null, so the values given to the setters are kept as
        // they are.
        if (savedInstanceState != null) {
            data = savedInstanceState.getString("data");
            query = savedInstanceState.getString("query");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data", data);
        outState.putString("query", query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mediaitem_list, container, false);

        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(getString(R.string.text_search) + ": " + getQuery());

        // The bindings are looked up inside the ll_root2 child, so both bound views must sit under
        // it in fragment_mediaitem_list.
        ButterKnife.bind(this, view.findViewById(R.id.ll_root2));

        Context context = view.getContext();

        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        List<MediaItem> resultList = new ArrayList<MediaItem>();

        // The expected shape is
        // {"response":{"data":{"results_count":N,"results_list":{"movie":[...],"episode":[...]}}}}.
        // Any missing key or wrong type throws and is printed by the catch. The adapter is still
        // set afterwards with whatever rows were built so far, possibly none.
        try {
            JsonObject jsonObject = new JsonParser().parse(getData()).getAsJsonObject();
            JsonElement response = jsonObject.get("response");

            Log.d("Syvetor Search", SyvetorApplication.CURRENT_DEVICE.getHost());
            Log.d("Syvetor Search", response.toString());

            JsonElement jData = response.getAsJsonObject().get("data");

            int resultsCount = jData.getAsJsonObject().get("results_count").getAsInt();

            // A count of zero shows the status text and builds no rows. A positive count hides the
            // text but still needs results_list to be present.
            if (resultsCount > 0) {

                searchStatusTextView.setVisibility(View.INVISIBLE);

                Log.d("Syvetor Search", "HAS RESULT: " + resultsCount);

                JsonElement resultsList = jData.getAsJsonObject().get("results_list");

                Log.d("Syvetor Search", "RESULT LIST: " + resultsList.toString());
                Log.d("Syvetor Search", "RESULT LIST SIZE: " + resultsList.getAsJsonObject().size());
                Log.d("Syvetor Search", "RESULT LIST HAS: " + resultsList.getAsJsonObject().has("album"));
                Log.d("Syvetor Search", "RESULT LIST IS: " + resultsList.getAsJsonObject().has("movie"));

                // Each key of results_list is a media type whose value is an array of items, and
                // the album and season groups are dropped and never shown.
                for (Map.Entry<String, JsonElement> element : resultsList.getAsJsonObject().entrySet()) {
                    if (element.getKey().equals("album")
                            || element.getKey().equals("season")) {
                        continue;
                    }

                    Log.d("Syvetor Search", "Element : " + element.getKey() + ", " + element.getValue().getAsJsonArray().size());

                    for (JsonElement item : element.getValue().getAsJsonArray()) {
                        MediaItem mediaItem = new MediaItem();
                        // The same path goes into both the id and the key, and the adapter later
                        // caches the key under "object_" plus this id.
                        mediaItem.setStringid("/library/metadata/" + item.getAsJsonObject().get("rating_key").getAsString());
                        mediaItem.setKey("/library/metadata/" + item.getAsJsonObject().get("rating_key").getAsString());
                        // genres, actors and directors must each be an array of primitives; each
                        // one is joined into a single comma-separated string.
                        mediaItem.setGenre(jsonArrayToString(item.getAsJsonObject().get("genres").getAsJsonArray()));
                        mediaItem.setActor(jsonArrayToString(item.getAsJsonObject().get("actors").getAsJsonArray()));
                        mediaItem.setCreator(jsonArrayToString(item.getAsJsonObject().get("directors").getAsJsonArray()));
                        mediaItem.setTitle(item.getAsJsonObject().get("title").getAsString());

                        // Movies, episodes and tracks become "stream" entries, and every other
                        // kept type becomes a "dir" entry.
                        if (element.getKey().equals("movie")
                                || element.getKey().equals("episode")
                                || element.getKey().equals("track")) {
                            mediaItem.setObjectClass("stream");
                        } else{
                            mediaItem.setObjectClass("dir");
                        }

                        // The subtitle is built from whichever parent titles are non-empty. For
                        // example, grandparent "Show", parent "Season 1" and key "episode" give
                        // "Show - Season 1 (" + translated type + ")". Both fields must exist,
                        // even if empty, or getAsString throws.
                        String res = "";
                        if (!item.getAsJsonObject().get("grandparent_title").getAsString().isEmpty()) {
                            res += item.getAsJsonObject().get("grandparent_title").getAsString() + " - ";
                        }
                        if (!item.getAsJsonObject().get("parent_title").getAsString().isEmpty()) {
                            res += item.getAsJsonObject().get("parent_title").getAsString() + " ";
                        }

                        res += "(" + MetaTranslator.translateMediaType(element.getKey(), getContext()) + ")";

                        mediaItem.setRes(res);
                        // The year is stored as the long description, which the adapter shows in
                        // brackets after the title.
                        mediaItem.setLongDescription(item.getAsJsonObject().get("year").getAsString());
                        resultList.add(mediaItem);
                    }
                }

            } else {
                searchStatusTextView.setVisibility(View.VISIBLE);
            }

            // This is reached only when parsing got this far. Success is 1 for any positive count,
            // and the content-type slot carries the server id, or "NaN" when no server info is
            // known.
            Bundle params = new Bundle();
            params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, resultsCount > 0 ? 1 : 0);
            params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, getQuery());
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, SyvetorApplication.SERVER_INFO != null ? SyvetorApplication.SERVER_INFO.getServerId() : "NaN");
            SyvetorApplication.fbAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The adapter is set outside the try, so the list always gets one, and it is empty when
        // parsing failed early.
        recyclerView.setAdapter(new MyMediaItemRecyclerViewAdapter(resultList, mListener));
        return view;
    }

    /**
     * Joins the elements as text separated by ", ". For example, ["Drama","Comedy"] builds "Drama,
     * Comedy, ", trim gives "Drama, Comedy,", and cutting the last character leaves "Drama,
     * Comedy". An empty array returns "".
     */
    private String jsonArrayToString(JsonArray jArray) {

        String res = "";
        for (JsonElement value : jArray) {
            res += value.getAsString() + ", ";
        }

        if (res.length() > 0) {
            res = res.trim().substring(0, res.trim().length() - 1);
        } else {
            res = res.trim();
        }

        return res;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at once with a RuntimeException rather than later on
        // a click.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoadListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this fragment's field is cleared, so an adapter built earlier keeps its own
        // reference to the listener.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(MediaItem item);
    }
}
