/*
 * A SAX handler that builds CSElement trees from customer-service XML. Opening an area or subArea
 * tag creates a node whose parent is the current node. Closing a labelText, link, name, code or
 * type tag sets that field on the current node. Closing the area attaches the node to its parent
 * and steps back up to it, or adds the node to the top-level list when it has no parent.
 * mCurrentElement is the shared cursor that makes the nesting work.
 */
package com.hm.features.customerservice;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CSParser extends BaseParser {

	/** XML Parser for customer service Elements */
	private static final String AREA = "customerServicePageElement";
	private static final String SUBAREA = "subArea";
	private static final String LABEL_TEXT = "labelText";
	private static final String NAME = "name";
	private static final String CODE = "code";
	private static final String TYPE = "type";
	private static final String TYPE_TABGROUP = "TABGROUP";
	private static final String TYPE_LABELGROUP = "LABELGROUP";
	private static final String TYPE_LINK = "LINK";
	private static final String TYPE_ROOT = "ROOT";
	private static final String LINK = "link";

	private final ArrayList<CSElement> mElements;
	private CSElement mCurrentElement;

	public CSParser() {
		mElements = new ArrayList<CSElement>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (AREA.equals(localName) || SUBAREA.equals(localName)) {
			// Inside an open area, a subArea gets that area node as its parent.
			mCurrentElement = new CSElement(mCurrentElement);
		}
	}

	@Override
	public void endElement(String localName, String text) throws SAXException {
		if (LABEL_TEXT.equals(localName) && mCurrentElement != null) {
			mCurrentElement.setLabel(text);

		} else if (LINK.equals(localName) && mCurrentElement != null) {
			mCurrentElement.setLink(text);

		} else if (NAME.equals(localName) && mCurrentElement != null) {
			mCurrentElement.setName(text);

		} else if (CODE.equals(localName) && mCurrentElement != null) {
			mCurrentElement.setCode(text);

		} else if (TYPE.equals(localName) && mCurrentElement != null) {
			// Matching ignores case, so "link" gives TYPE_LINK. Unrecognised text gives -1.
			int type = -1;
			if (TYPE_TABGROUP.equalsIgnoreCase(text)) {
				type = CSElement.TYPE_TABGROUP;
			} else if (TYPE_LABELGROUP.equalsIgnoreCase(text)) {
				type = CSElement.TYPE_LABELGROUP;
			} else if (TYPE_LINK.equalsIgnoreCase(text)) {
				type = CSElement.TYPE_LINK;
			} else if (TYPE_ROOT.equalsIgnoreCase(text)) {
				type = CSElement.TYPE_ROOT;
			}
			mCurrentElement.setType(type);

		} else if (AREA.equals(localName) || SUBAREA.equals(localName)) {
			// Relies on a matching opening tag having set mCurrentElement.
			if (mCurrentElement.getParent() != null) {
				mCurrentElement.getParent().addChild(mCurrentElement);
				mCurrentElement = mCurrentElement.getParent();
			} else {
				mElements.add(mCurrentElement);
				mCurrentElement = null;
			}
		}
	}

	/**
	 * Returns the field itself, which holds only parentless top-level nodes, and it is empty until
	 * parsing runs.
	 */
	public ArrayList<CSElement> getCSElements() {
		return mElements;
	}

	@Override
	public void endDocument() {
	}

}
