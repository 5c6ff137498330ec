/*
 * Feeds a Playlist's videos to an AbsListView and also acts as its scroll listener. The preview
 * switcher of each newly inflated row is kept, so scroll-state changes can pause image loads
 * during a fling and resume them when the scroll slows or stops. When the last row comes into
 * view, the adapter asks the playlist for its next page if no load is running and more pages
 * exist. A successful load then refreshes the list.
 */
package com.hm.features.inspiration.videos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Locale;

public class VideosAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	
	private Playlist mCurrentPlayList;
	/**
	 * Grows once for each inflated row, and recycled rows are not added again, so it holds every
	 * row view created so far.
	 */
	private ArrayList<VideoPreviewImageSwitcher> mPreviewSwitchers = new ArrayList<VideoPreviewImageSwitcher>();
	private VideosItem.ShareVideoListener mListener;

	public VideosAdapter(VideosItem.ShareVideoListener listener) {
		mListener = listener;
	}
	
	public void setPlayList(Playlist playList) {
		mCurrentPlayList = playList;
		VideosAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null playlist gives zero rows, so the list stays empty until setPlayList is called.
		return mCurrentPlayList == null ? 0 : mCurrentPlayList.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mCurrentPlayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		DebugUtils.log("Adapter says getView." + " parent is " + viewGroup.toString());
		// Only new rows get the share listener, an entry in the switcher list and a spinner, while
		// recycled rows keep theirs.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			view = inflater.inflate(R.layout.videos_item, viewGroup, false);
			((VideosItem) view).setShareListener(mListener);
			
			VideoPreviewImageSwitcher previewImageSwitcher = (VideoPreviewImageSwitcher)view.findViewById(R.id.videos_item_videopreivewimageswitcher_preview);
			previewImageSwitcher.showSpinner();
			mPreviewSwitchers.add(previewImageSwitcher);
		}
		
		((VideosItem) view).setVideo(mCurrentPlayList.get(position));
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// When scrolling stops, loads resume and placeholders still waiting get a spinner again.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			for (VideoPreviewImageSwitcher previewSwitcher : mPreviewSwitchers) {
				previewSwitcher.release();
				previewSwitcher.showSpinner();
			}
			break;
		// A finger-driven scroll resumes loads but shows no spinner.
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			for (VideoPreviewImageSwitcher previewSwitcher : mPreviewSwitchers) {
				previewSwitcher.release();
			}
			break;
		// A fling pauses all tagged loads until the scroll slows to touch or idle.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			for (VideoPreviewImageSwitcher previewSwitcher : mPreviewSwitchers) {
				previewSwitcher.lock();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Also covers a null playlist, because getCount returns 0 then.
		if (getCount() == 0) {
			return;
		}
		
		DebugUtils.log("onScroll: mCurrentPlayList.hasMore: " + mCurrentPlayList.hasMore());
		DebugUtils.log("onScroll: mCurrentPlayList.haveFinishedPopulating(): " + mCurrentPlayList.haveFinishedPopulating());
		// For example, first 15, visible 5 and total 20 gives 20 == 20, the bottom.
		// haveFinishedPopulating is false while a page loads, so further scroll events do not
		// start a second request.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0 && mCurrentPlayList.haveFinishedPopulating() && mCurrentPlayList.hasMore()) {
			DebugUtils.log(String.format(Locale.US, "At the bottom. " + 
					"firstVisibleItem %d, visibleItemCount %d, totalItemCount %d", 
					firstVisibleItem, visibleItemCount, totalItemCount));
			
			mCurrentPlayList.loadNextPageOfVideos(view.getContext(), new Playlist.YouTubeParserListener(){
				@Override
				public void onVideosParsed(int numberOfVideos) {
					DebugUtils.log("Number of videos for the current playlist: " + mCurrentPlayList.getCount());
					// By this point the playlist has already added the page's videos on the main
					// thread, so the refresh shows the new rows.
					notifyDataSetChanged();
				}
				
				@Override
				public void onError() {
				}
			});
		}
	}
}
