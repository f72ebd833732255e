/*
 * Checks NetUtils.executeGetRequest against the portal: a 200 answer yields the body, while a 404,
 * a refused connection or a malformed URL each yield null. The MD5 test checks the hex form of
 * StringUtils.getMD5.
 */
package com.quamelia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quamelia.AppRunner;
import com.quamelia.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	@Test
	public void executeGetRequestGivesBodyOrNull() throws Exception {
		AppRunner.portal();
		String base = new NetUtils().getBaseURL();
		assertEquals("androidversion: 1", NetUtils.executeGetRequest(base + "getversion.php?siteid=teamsterslocal322"));
		assertNull(NetUtils.executeGetRequest(base + "missing.html"));
		assertNull(NetUtils.executeGetRequest("http://127.0.0.1:9/"));
		assertNull(NetUtils.executeGetRequest("not a url"));
	}

	@Test
	public void md5IsThePortalsHexDigest() {
		// Digests are 32 lowercase hex digits with leading zeros kept, the same form
		// PortalServer's md5 produces when it compares hashed passwords.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", StringUtils.getMD5("secret"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.getMD5(""));
	}
}
