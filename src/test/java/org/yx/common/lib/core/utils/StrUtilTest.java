/*
 * Checks StrUtil.onSuccess on reply maps that ReParseXmlProvider builds from result XML with an
 * MXParser. Success needs the action that was asked for and a resultCode equal to 1, or equal to a
 * code the caller passes as the third argument.
 */
package org.yx.common.lib.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Map;

import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.yx.common.lib.core.xmpp.iq.ReParseXmlProvider;

/** StrUtil.onSuccess on reply maps as Smack's parser and the app's reply provider build them. */
public class StrUtilTest {

	private static Map<String, Object> reply(String result) throws Exception {
		// Namespace processing is turned on because the result element carries an xmlns attribute.
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(result));
		// next moves the parser onto the result start tag before the provider reads it.
		parser.next();
		return ReParseXmlProvider.parseXmlTest(parser).getMap();
	}

	@Test
	public void successIsTheRequestedActionWithResultCodeOne() throws Exception {
		Map<String, Object> map = reply("<result xmlns=\"ys:iq:\" action=\"set_friend_nick\" resultCode=\"1\"/>");
		assertTrue(StrUtil.onSuccess(map, "set_friend_nick"));
		// The same successful reply is no success for an action it was not an answer to.
		assertFalse(StrUtil.onSuccess(map, "friends_update"));
	}

	@Test
	public void refusalOrMissingCodeIsNoSuccess() throws Exception {
		Map<String, Object> refused = reply("<result xmlns=\"ys:iq:\" action=\"commend_addcomment\" resultCode=\"-1\" message=\"no\"/>");
		assertFalse(StrUtil.onSuccess(refused, "commend_addcomment"));
		// A third argument sets the resultCode that counts, so "-1" is accepted here.
		assertTrue(StrUtil.onSuccess(refused, "commend_addcomment", "-1"));

		Map<String, Object> noCode = reply("<result xmlns=\"ys:iq:\" action=\"commend_addcomment\"/>");
		assertFalse(StrUtil.onSuccess(noCode, "commend_addcomment"));
		// A reply without a resultCode matches no expected code.
		assertFalse(StrUtil.onSuccess(noCode, "commend_addcomment", "-1"));
		// A null map gives false rather than an exception.
		assertFalse(StrUtil.onSuccess(null, "commend_addcomment"));
	}
}
