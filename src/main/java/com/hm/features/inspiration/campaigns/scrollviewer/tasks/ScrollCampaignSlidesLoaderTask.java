/*
 * Loads a scroll campaign on a background thread and hands it, or null on any failure or
 * cancellation, to a CampaignLoadedListener on the main thread. doInBackground expects a slide URL
 * and a campaign name. When the URL is null it looks one up from the name with CampaignUrlFetcher.
 * It then fetches and parses the campaign, collects product codes from slide articles and bubbles,
 * fetches those products and applies them to the campaign's slides and bubbles. Cancellation is
 * checked between the network steps.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hm.features.inspiration.campaigns.scrollviewer.helpers.CampaignSlideInitializer;
import com.hm.features.inspiration.campaigns.scrollviewer.model.Campaign;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignArticle;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.scrollviewer.parsers.ScrollCampaignViewerParser;
import com.hm.features.inspiration.campaigns.viewer.helpers.CampaignUrlFetcher;
import com.hm.features.store.products.FetchDAParser;
import com.hm.preview.PreviewUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.LinkedHashSet;
import java.util.Set;

public class ScrollCampaignSlidesLoaderTask extends AsyncTask<String, Object, Campaign>
{
	private CampaignLoadedListener mLoadedListener;
	private Activity mContext;
	
	public ScrollCampaignSlidesLoaderTask(Activity context, CampaignLoadedListener loadedListener)
	{
		mLoadedListener = loadedListener;
		mContext = context;
	}
	
	@Override
	protected Campaign doInBackground(String[] params)
	{
		DebugUtils.log("ScrollCampaignLoaderTask", "doInBackground");
		// params must hold at least two entries: index 0 is the slide URL and index 1 the campaign
		// name, and either may be null.
		String slideUrl = params[0];
		String campaignName = params[1];

		//Determine which campaign to load
		if (slideUrl == null)
		{
			if (campaignName == null || campaignName.isEmpty())
			{
				return null;
			}
			else
			{
				CampaignUrlFetcher fetcher = new CampaignUrlFetcher(mContext);
				boolean success = fetcher.downloadCampaigns();
				if (!success)
				{
					ErrorDialog.showNoConnectionToServerPopup(mContext);
					return null;
				}
				slideUrl = fetcher.getApiUrlForCampaignWithId(campaignName);
				if (slideUrl == null)
				{
					return null;
				}
			}
		}
		
		// Checked after the lookup so that a cancelled task skips the campaign request.
		if (isCancelled())
		{
			return null;
		}
		
		//fetch campaign
		ScrollCampaignViewerParser parser = new ScrollCampaignViewerParser(mContext);
		// The slide URL is used without a scheme, and the scheme from PreviewUtils is put in front
		// of it.
		String completeCampaignSlideUrl = PreviewUtils.getScheme(mContext) + slideUrl;
		HmResponse campaignContainerResponse = new HmRequest.Builder(mContext).get().url(completeCampaignSlideUrl).parser(parser).create().execute();
		
		// Status 1 is the success case here, and any other status falls through to return null.
		if (campaignContainerResponse.getStatus() == 1)
		{
			Campaign campaign = parser.getCampaign();
			if (campaign == null)
			{
				return null;
			}
			
			if (isCancelled())
			{
				return null;
			}
			
			//fetch products
			String productCodes = getAllCampaignProductsAsString(campaign);
			// With no product codes there is no product request, and the campaign is returned
			// without product data.
			if (TextUtils.isEmpty(productCodes))
			{
				return campaign;
			}
			FetchDAParser productParser = new FetchDAParser(mContext);
			HmResponse productResponse = new HmRequest.Builder(mContext)
												.get()
												.service(WebService.Service.PRODUCTS_FETCH_DA)
												.serviceArguments(productCodes, true)
												.parser(productParser)
												.create()
												.execute();
			
			// If the product request fails, the whole result is null even though the campaign
			// parsed.
			if (productResponse.getStatus() == 1)
			{
				CampaignSlideInitializer.applyProductsOnCampaignSlidesAndBubbles(campaign, productParser.getProducts());

				return campaign;
			}
		}
		
		return null;
	}
	
	private String getAllCampaignProductsAsString(Campaign campaign)
	{
		if (campaign.getCampaignPages() == null)
		{
			return "";
		}
		// LinkedHashSet drops duplicate codes and keeps first-seen order, articles before bubbles:
		// articles A,B and bubbles B,C give A,B,C.
		Set<String> uniqueProductCodes = new LinkedHashSet<String>();
		
		for (CampaignSlide slide : campaign.getCampaignPages())
		{
			if (slide.getArticles() == null)
			{
				// A page with null articles is skipped; the other pages still contribute codes.
				continue;
			}
			
			for (CampaignArticle article : slide.getArticles())
			{
				uniqueProductCodes.add(article.getArticleCode());
			}
		}

		for (CampaignSlide slide : campaign.getCampaignPages())
		{
			for (CampaignViewerBubble bubble : slide.getBubbles())
			{
				uniqueProductCodes.add(bubble.getArticleCode());
			}
		}

		return FetchDAParser.parameterListToString(uniqueProductCodes);
	}
	
	@Override
	protected void onPostExecute(Campaign campaign)
	{
		super.onPostExecute(campaign);
		// Runs on the main thread, and campaign may be null, so the listener must handle null.
		mLoadedListener.onCampaignLoaded(campaign);
	}
}
