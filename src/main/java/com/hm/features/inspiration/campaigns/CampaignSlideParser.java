/*
 * Builds CampaignSlides from the campaign overview XML, where some elements carry JSON text. The
 * menu element's JSON creates each slide with its page ids sorted by order. The images section
 * fills a code-to-URL map, and each page element assembles a CampaignPage from child elements and
 * a data JSON. At page end, price bubbles are attached to articles by article code, and the page
 * goes into the slide whose id matches. Menu must come before pages so slides exist, and images
 * before pages so background codes resolve. getSlides returns the result.
 */
package com.hm.features.inspiration.campaigns;

import com.hm.scom.BaseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML + JSON parser for the campaign overview query
 *
 */
public class CampaignSlideParser extends BaseParser
{
	//Xml parsing variables
	private static final int PARSING_IMAGES = 1;
	private static final int PARSING_PAGES = 2;
	
	/**
	 * Set on entering images or pages and never reset, so it decides how each image element's URL
	 * is used.
	 */
	private int mState;
	
	private CampaignPage mCampaignPage;
	private CampaignArticle mCampaignArticle;
	/**
	 * Recreated at each page start and matched to that page's articles at page end.
	 */
	private ArrayList<CampaignArticleBubble> mCampaignArticleBubbles;
	/**
	 * Filled from the images section; a background code not in it gives the page a null image URL.
	 */
	private Hashtable<String, String> mImages;
	private ArrayList<CampaignSlide> mCampaignSlides;
	private String mImageUrl;
	private String mImageCode;
	/**
	 * Campaign type and id are not reset per page, so every page gets the most recently parsed
	 * values.
	 */
	private String mCampaignType;
	private String mCampaignId;
	
	//XML parsing tags
	private static final String IMAGES = "images";
	private static final String CODE = "code";
	private static final String TYPE = "type";
	private static final String IMAGE = "image";
	private static final String URL = "url";
	private static final String PAGES = "pages";
	private static final String PAGE = "page";
	private static final String THUMBNAIL = "thumbnailImage";
	private static final String ARTICLE = "article";
	private static final String ARTICLE_CODE = "articleCode";
	private static final String PRICE = "price";
	private static final String MULTI_PRICE = "multiPrice";
	private static final String BACKGROUND = "background";
	private static final String DATA = "data";
	private static final String CAMPAIGN_TYPE = "campaignType";
	private static final String CAMPAIGN_ID = "campaignId";
	
	private static final String PRODUCT_CODE = "productCode";
	private static final String DESCRIPTION = "description";
	
	//Menu parsing
    private static final String MENU = "menu";
    private static final String ID = "id";
    private static final String TEXT = "text";
    private static final String SLIDESHOWS = "slideshows";
    private static final String SLIDESHOW = "slideshow";
    
    //Page parsing
    private static final String ORDER = "order";
    private static final String PAGE_ID = "pageId";
    
    //Campaign page - JSON parsing
    private static final String CHILDREN = "children";
    private static final String META = "meta";
    private static final String PRICE_MODULE = "PriceModule";
    private static final String INSPIRATIONAL_TEXT = "InspirationalText";
    private static final String ANCHOR = "anchor";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String ATTRIBUTES = "attributes";
    private static final String LANDSCAPE = "landscape";
    private static final String TYPENAME = "typeName";
    
    private static final String ANCHOR_BR = "bottom-right";
    private static final String ANCHOR_TR = "top-right";
    private static final String ANCHOR_BL = "bottom-left";

	public CampaignSlideParser()
	{
		//Initialize variables
		mImages = new Hashtable<String, String>();
		mCampaignSlides = new ArrayList<CampaignSlide>();
	}

	@Override
	public void startElement(String namespaceUri, String pLocalName, String qName, Attributes attributes)
	{
		if(IMAGES.equals(pLocalName))
		{
			mState = PARSING_IMAGES;
		}
		else if(IMAGE.equals(pLocalName) || THUMBNAIL.equals(pLocalName))
		{
			// Cleared at each image or thumbnail start so values from an earlier element are not
			// reused; the images map only takes entries with both set.
			mImageCode = null;
			mImageUrl = null;
		}
		else if(PAGES.equals(pLocalName))
		{
			mState = PARSING_PAGES;
		}
		else if(PAGE.equals(pLocalName))
		{
			mCampaignPage = new CampaignPage();
			mCampaignArticleBubbles = new ArrayList<CampaignArticleBubble>();
		}
		else if(ARTICLE.equals(pLocalName))
		{
			mCampaignArticle = new CampaignArticle();
		}
	}

	@Override
	public void endElement(String pLocalName, String pValue) throws SAXException
	{
	  if(MENU.equals(pLocalName))
	  {
	    parseMenuJSON(pValue);
	  }
	  else if(IMAGE.equals(pLocalName))
		{
			// In the pages section the URL goes to the current article, so an article element must
			// already have started.
			if(mState == PARSING_IMAGES)
			{
				if(mImageCode != null && mImageUrl != null)
				{
					mImages.put(mImageCode, mImageUrl);
				}
			}
			else if(mState == PARSING_PAGES)
			{
				mCampaignArticle.setImageUrl(mImageUrl);
			}
		}
		else if(PAGE.equals(pLocalName))
		{
			mCampaignPage.setCampaignType(mCampaignType);
			mCampaignPage.setCampaignId(mCampaignId);
			
			//Add bubbles to the article
			for(CampaignArticleBubble bubble : mCampaignArticleBubbles)
			{
				for(CampaignArticle article : mCampaignPage.getArticles())
				{
					// Each bubble goes to the first article with an equal article code; bubbles
					// with no matching article are dropped.
					if(bubble.getArticleCode().equals(article.getArticleCode()))
					{
						article.addBubble(bubble);
						break;
					}
				}
			}

			//Add page to slide
			for(CampaignSlide slide : mCampaignSlides)
			{
				// A page whose slide id matches no slide, or whose id is not in that slide's list,
				// is not stored anywhere; the return value of addCampaignPage is ignored.
				if(slide.getId().equals(mCampaignPage.getSlideId()))
				{
					slide.addCampaignPage(mCampaignPage);
					break;
				}
			}
		}
		else if(ARTICLE.equals(pLocalName))
		{
			mCampaignPage.addArticle(mCampaignArticle);
		}
		else if(TYPE.equals(pLocalName))
		{
		  // Type is ignored until the first article has been started.
		  if(mCampaignArticle != null)
		  {
		    mCampaignArticle.setImageType(pValue);
		  }
		}
		else if(CODE.equals(pLocalName))
		{
			mImageCode = pValue;
		}
		else if(URL.equals(pLocalName))
		{
			mImageUrl = pValue;
		}
		else if(ARTICLE_CODE.equals(pLocalName))
		{
			mCampaignArticle.setArticleCode(pValue);
		}
		else if(PRODUCT_CODE.equals(pLocalName))
		{
			mCampaignArticle.setProductCode(pValue);
		}
		else if(DESCRIPTION.equals(pLocalName))
		{
			mCampaignArticle.setDescription(pValue);
		}
		else if(PRICE.equals(pLocalName))
		{
			// A null or empty price leaves the article's price unset.
			if(pValue != null && !"".equals(pValue))
			{
				mCampaignArticle.setPrice(pValue);
			}			
		}
		else if(MULTI_PRICE.equals(pLocalName))
		{
			// Any value other than "true", ignoring case, including null, gives false.
			mCampaignArticle.setMultiPrice(Boolean.parseBoolean(pValue));
		}
		else if(BACKGROUND.equals(pLocalName))
		{
			// The element's text is an image code, resolved through the map built from the images
			// section.
			mCampaignPage.setImageUrl(mImages.get(pValue));
		}
		else if(DATA.equals(pLocalName))
		{
		  // Sets the page's ids, orientation, bubbles and text; it must come before page end,
		  // since the slide lookup uses the slide id it sets.
		  parsePageJSON(pValue);
		}
		else if(CAMPAIGN_TYPE.equals(pLocalName))
		{
		  mCampaignType = pValue;
		}
		else if(CAMPAIGN_ID.equals(pLocalName))
		{
		  mCampaignId = pValue;
		}
		else if(THUMBNAIL.equals(pLocalName))
		{
		   // Uses the url child read inside the thumbnailImage element, which was reset at its
		   // start.
		   mCampaignPage.setThumbnailUrl(mImageUrl);
		}
	}
	
	@Override
	public void endDocument()
	{
	}

	public ArrayList<CampaignSlide> getSlides()
	{
		return mCampaignSlides;
	}
	
  //-------------------------------------------------------------------------------------------------------
  // Private Interface
  //-------------------------------------------------------------------------------------------------------

  private void parseMenuJSON(String pValue) throws SAXException
  {
  	// For example, pages [{order:2,pageId:"b"},{order:1,pageId:"a"}] give pageIds ["a","b"]; a
  	// missing slideshows, pages, order, pageId, text or id fails the whole parse.
  	try
    {
      JSONObject menu = new JSONObject(pValue);
      JSONArray slideshows = menu.getJSONArray(SLIDESHOWS);

      for(int i = 0; i < slideshows.length(); i++)
      {
        JSONObject slide = slideshows.getJSONObject(i);
        JSONArray pages = slide.getJSONArray(PAGES);

        ArrayList<PageOrder> pageOrders = new ArrayList<PageOrder>();
        for(int j = 0; j < pages.length(); j++)
        {
          JSONObject page = pages.getJSONObject(j);
          pageOrders.add(new PageOrder(page.getInt(ORDER), page.getString(PAGE_ID)));
        }
        
        // The sort is stable, so pages with equal order keep their JSON order.
        Collections.sort(pageOrders);

        String[] pageIds = new String[pageOrders.size()];
        for(int j = 0; j < pageIds.length; j++)
        {
          pageIds[j] = pageOrders.get(j).mID;
        }

        String name = slide.getString(TEXT);
        // Removes only one trailing character, so "Spring\r\n" becomes "Spring\r".
        if(name.endsWith("\n") || name.endsWith("\r"))
        {
        	name = name.substring(0, name.length() - 1);
        }
        
        //Replaces an unset name, given as the string "null", with an empty string
        if(name.equals("null"))
        {
        	name = "";
        }
        
        mCampaignSlides.add(new CampaignSlide(slide.getString(ID), name, pageIds));
      }
    }
    catch (JSONException e)
    {
      // The message carries the raw JSON text; the JSONException itself is not attached.
      throw new SAXException("Error parsing menu JSON:\n" + pValue);
    }
  }

  private void parsePageJSON(String pValue) throws SAXException
  {
  	try
    {
      JSONObject page = new JSONObject(pValue);
      
      // The page-level id, slideshow and landscape attributes are required; if any is missing the
      // whole parse fails.
      JSONObject attributes = page.getJSONObject(ATTRIBUTES);
      mCampaignPage.setId(attributes.getString(ID));
      mCampaignPage.setSlideId(attributes.getString(SLIDESHOW));
      mCampaignPage.setLandscape(attributes.getBoolean(LANDSCAPE));

      if(page.has(CHILDREN))
      {
        JSONArray children = page.getJSONArray(CHILDREN);
        for(int a = 0; a < children.length(); a++)
        {
          JSONObject child = children.getJSONObject(a);
          
          // Children lacking meta or attributes, or with any other typeName, are ignored.
          if(child.has(META) && child.has(ATTRIBUTES))
          {
            JSONObject meta = child.getJSONObject(META);
            String type = meta.getString(TYPENAME);

            //Price module
            if(PRICE_MODULE.equals(type))
            {
            	try
            	{
							CampaignArticleBubble bubble = new CampaignArticleBubble();
              // Reuses the variable for the child's attributes; the page-level ones are no longer
              // needed.
              attributes = child.getJSONObject(ATTRIBUTES);
              
              bubble.setX(attributes.getDouble(X));
              bubble.setY(attributes.getDouble(Y));
              
		            String anchor = attributes.getString(ANCHOR);
		            // Top-right gives -3, bottom-left 2, bottom-right 3, and any other anchor
		            // string keeps -2.
		            int anchorPoint = -2;
		            
		            if(anchor.equals(ANCHOR_TR))
		            {
		              anchorPoint = -3; 
	              }
		            else if(anchor.equals(ANCHOR_BL))
		            {
		              anchorPoint = 2; 
	              }
		            else if(anchor.equals(ANCHOR_BR))
		            {
		              anchorPoint = 3; 
	              }
		            
		            bubble.setAnchorPoint(anchorPoint);
              bubble.setArticleCode(attributes.getString(ARTICLE));
              
              mCampaignArticleBubbles.add(bubble);
            	}
            	catch(JSONException exception)
            	{
            		//Price modules with incomplete attributes are skipped
            	}
            }
            else if(INSPIRATIONAL_TEXT.equals(type))
            {
              // Unlike price modules, a missing text here fails the whole page parse.
              attributes = child.getJSONObject(ATTRIBUTES);
              
              mCampaignPage.setInspirationalText(attributes.getString(TEXT));
            }
          }
        }
      }
    }
    catch (JSONException e)
    {
      throw new SAXException("Error parsing page JSON:\n" + pValue);
    }
  }
  
  //-------------------------------------------------------------------------------------------------------
  // Inner classes
  //-------------------------------------------------------------------------------------------------------
  
  private class PageOrder implements Comparable<PageOrder>
  {
    int mOrder;
    String mID;
    
    public PageOrder(int pOrder, String pID)
    {
      mOrder = pOrder;
      mID = pID;
    }
    
    @Override
    public int compareTo(PageOrder pObject)
    {
      // Orders page entries by ascending order value.
      return mOrder - pObject.mOrder;
    }
  }
}
