/*
 * Holds the data of one video, along with the name of the playlist it belongs to and a
 * display-only expanded flag. Identity rests on the id alone, so list lookups such as contains
 * match videos by id. Sorting with compareTo follows the date added.
 */
package com.hm.features.inspiration.videos;

import java.util.Date;

public class Video implements Comparable<Video>{

	private String mTitle;
	private String mId;
	private String mDescription;
	private String mLink;
	private String mThumbnailImage;
	private String mLargeThumbnailImage;
	private int mViews;
	private String mLength;
	private Date mDateAdded;
	/**
	 * Display state only: videos start collapsed, and the flag plays no part in equality.
	 */
	private boolean mExpanded = false;
	/**
	 * Set only by the constructor and never changed afterwards, since there is no setter.
	 */
	private String mPlaylistName;

	public Video(String playlistName) {
		super();
		mPlaylistName = playlistName;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public int getViews() {
		return mViews;
	}

	public void setViews(int views) {
		mViews = views;
	}

	public String getLength() {
		return mLength;
	}

	public void setLength(String length) {
		mLength = length;
	}

	public String getThumbnailImage() {
		return mThumbnailImage;
	}

	public void setThumbnailImage(String thumbnailImage) {
		mThumbnailImage = thumbnailImage;
	}
	
	public String getLargeThumbnailImage() {
		return mLargeThumbnailImage;
	}
	
	public void setLargeThumbnailImage(String mLargeThumbnailImage) {
		this.mLargeThumbnailImage = mLargeThumbnailImage;
	}

	public String getPlaylistName() {
		return mPlaylistName;
	}
	
	public Date getDateAdded() {
		return mDateAdded;
	}
	
	public void setDateAdded(Date date) {
		mDateAdded = date;
	}

	/**
	 * Two videos are equal only when both ids are non-null and match, so a video with a null id is
	 * equal to no video.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Video)) {
			return false;
		}
		Video video = (Video) o;
		if (video.getId() == null || mId == null) {
			return false;
		}
		return mId.equals(video.getId());
	}
	
	/**
	 * Uses only the id, as equals does, so equal videos hash alike.
	 */
	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	/**
	 * Orders by date added, so earlier dates sort first, and both videos need a date set.
	 */
	@Override
	public int compareTo(Video another) {
		return getDateAdded().compareTo(another.getDateAdded());
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}
}
