/*
 * Holds one link's URL, start and end offsets, type and brief text.
 */
package org.evtenix.main.share.view;

class LinkSpec {
	String url;
	int start;
	int end;
	int type;
	String brief;
}
