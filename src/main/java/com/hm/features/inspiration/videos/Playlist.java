package com.hm.features.inspiration.videos;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Represents a YouTube playlist.
 *
 */
public class Playlist {

	/**
	 * Callbacks arrive on the main thread from onPostExecute, after the playlist fields have been
	 * updated.
	 */
	public interface
	YouTubeParserListener {
		void onVideosParsed(int numberOfVideos);
		
		void onError();
	}

	private List<Video> mVideos;
	private String mName;
	private int mLength;
	private boolean mThereIsAnotherPage;
	private boolean mHaveFinishedPopulating;
	private String mNextPageToken;
	private String mUrl;

	public Playlist() {
		// Starts true so the first scroll to the bottom can trigger a load before any page has
		// been fetched.
		mThereIsAnotherPage = true;
		mVideos = new ArrayList<Video>();
	}
	
	public Video get(int position) {
		return mVideos.get(position);
	}
	
	public int getCount() {
		return mVideos.size();
	}
	
	public List<Video> getVideos() {
		return mVideos;
	}
	
	public String getNextPageToken() {
		return mNextPageToken;
	}

	public void setNextPageToken(String nextPageToken) {
		mNextPageToken = nextPageToken;
	}
	
	/**
	 * Skips videos already present, using Video.equals, so videos without an id are never treated
	 * as duplicates.
	 */
	private void add(Playlist anotherPlaylist) {
		for(Video video : anotherPlaylist.getVideos()) {
			if (!mVideos.contains(video)) {
				mVideos.add(video);
			}
		}
	}
	
	/**
	 * Resets paging so the next load requests the first page again.
	 */
	public void clear() {
		mVideos.clear();
		mThereIsAnotherPage = true;
		setNextPageToken(null);
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	
	/**
	 * Loads the next page of videos in the background. The listener gets the number
	 * of videos just loaded, or an error callback if the request failed.
	 * 
	 * @param listener
	 */
	 public void  loadNextPageOfVideos(final Context context, final YouTubeParserListener listener) {
		 new AsyncTask<Void, Void, Integer>() {
			 private static final int REQUEST_FAILED = -1;
			 private List<Video> mPageVideos;

			 @Override
			 protected void onPreExecute() {
				 // Cleared before the request starts so the adapter will not start a second load
				 // while this one runs.
				 mHaveFinishedPopulating = false;
			 }
			 
			 @Override
			 protected void onPostExecute(Integer numberOfVideos) {
				 // REQUEST_FAILED is -1, which a successful page count can never be, since a size
				 // is at least zero.
				 if (numberOfVideos == REQUEST_FAILED) {
					 listener.onError();
				 } else {
					 // The page's videos join the list here, on the main thread where the adapter
					 // reads it, before the listener tells the adapter.
					 mVideos.addAll(mPageVideos);
					 listener.onVideosParsed(numberOfVideos);
				 }
				 // Set only after the listener has run, so a listener that scrolls again cannot
				 // trigger an overlapping load.
				 mHaveFinishedPopulating = true;
			 }

			@Override
			protected Integer doInBackground(Void... params) {
				YouTubePlayListItemParser videoParser = new YouTubePlayListItemParser();
				
				DebugUtils.log("Using url: " + mUrl);
				DebugUtils.log("Using a nextPageToken: " + mNextPageToken);
				
				
				final String apikey = HMProperties.getProperty(context, context.getString(R.string.youtube_api_key));
				final String limit = HMProperties.getProperty(context, context.getString(R.string.youtube_max_results));
				
				
				HmRequest videosRequest  = null;
				
				// With a token the next page is requested; without one the first page is.
				if (mNextPageToken != null) {
					videosRequest = new HmRequest.Builder(context).get()
					.service(WebService.Service.YOUTUBE_PLAYLISTITEMS_NEXT)
					.serviceArguments(mUrl, apikey, limit, mNextPageToken)
					.parser(videoParser)
					.create();
				} else {
					videosRequest  = new HmRequest.Builder(context).get()
					.service(WebService.Service.YOUTUBE_PLAYLISTITEMS)
					.serviceArguments(mUrl, apikey, limit)
					.parser(videoParser)
					.create();
				}
				
				// When either request fails, the token, total and list stay unchanged, so the same
				// page is requested again on the next load.
				if(!videosRequest.execute().isSuccess()) {
					return REQUEST_FAILED;
				}

				
				YouTubeVideoParser youTubeVideoParser = new YouTubeVideoParser(context, getName());
				// The second request fetches details for the ids of this page, joined with commas,
				// for example "a,b,c".
				if (!new HmRequest.Builder(context).get()
				.service(WebService.Service.YOUTUBE_VIDEOS)
				.serviceArguments(TextUtils.join(",", videoParser.getVideos()), apikey)
				.parser(youTubeVideoParser)
				.create().execute().isSuccess()) {
					return REQUEST_FAILED;
				}

				mLength = videoParser.getTotalResults();
				DebugUtils.log(String.format(Locale.US, "Total number of items: %d for playlist: %s (%s)", mLength, mUrl, mName));

				mNextPageToken = videoParser.getNextPageToken();
				// An empty or null token means YouTube returned the last page, so hasMore turns
				// false.
				mThereIsAnotherPage = !TextUtils.isEmpty(mNextPageToken);
				DebugUtils.log("nextPageToken received: " + mNextPageToken);

				// Handed to onPostExecute, which adds them to the list on the main thread.
				mPageVideos = youTubeVideoParser.getVideos();
				
				// Returns how many items the page listed, which may differ from how many videos
				// were added.
				return videoParser.getVideos().size();
			}
		}.execute();
	}
	
	public String getName() {
		return mName;
	}
	
	public boolean haveFinishedPopulating() {
		return mHaveFinishedPopulating;
	}

	public int getTotalResults() {
		return mLength;
	}
	
	private void setTotalResults(int length) {
		mLength = length;
	}

	public boolean hasMore() {
		return mThereIsAnotherPage;
	}
	
	private void setThereIsAnotherPage(boolean thereIsAnotherPage) {
		mThereIsAnotherPage = thereIsAnotherPage;
	}

	/**
	 * Copies the other playlist's state; clear() runs first, so the videos are replaced, not
	 * merged.
	 */
	public void from(Playlist backingList) {
		clear();
		add(backingList);
		setNextPageToken(backingList.getNextPageToken());
		setTotalResults(backingList.getTotalResults());
		setThereIsAnotherPage(backingList.hasMore());
		setName(backingList.getName());
		setUrl(backingList.getUrl());
		
	}
	
	@Override
	public String toString() {
		return "Playlist{" + "mName='" + mName + '\'' + ", mLength=" + mLength + ", mThereIsAnotherPage="
		+ mThereIsAnotherPage + ", mNextPageToken='" + mNextPageToken + '\'' + ", mUrl='" + mUrl + '\'' + '}';
	}

}
