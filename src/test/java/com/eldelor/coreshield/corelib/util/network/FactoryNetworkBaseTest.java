/*
 * Sends requests through the two network types made by FactoryNetworkBase to a local
 * CoreLibServer, which is started before each test and stopped after it. site builds a SiteBase
 * for that server with a chosen secure-channel URL and a FactoryCrypto TYPE_01 cipher. request
 * builds an NBase that posts a fixed JSON body under the form field json, either ciphered both
 * ways or plain both ways. The server answers with the path and the request body it received, and
 * assertAnswer checks both.
 */
package com.eldelor.coreshield.corelib.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.eldelor.coreshield.corelib.n.imp.NBase;
import com.eldelor.coreshield.corelib.site.imp.SiteBase;
import com.eldelor.coreshield.corelib.util.crypto.CryptoBase;
import com.eldelor.coreshield.corelib.util.crypto.FactoryCrypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import corelib.CoreLibServer;

@RunWith(RobolectricTestRunner.class)
public class FactoryNetworkBaseTest {
	/**
	 * A 32-byte key and a 16-byte IV, which the server is given before the encrypted request so
	 * that both sides share them.
	 */
	private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes();
	private static final byte[] IV = "abcdef9876543210".getBytes();

	private final Context context = RuntimeEnvironment.getApplication();
	private CoreLibServer server;

	@Before
	public void setUp() throws Exception {
		server = new CoreLibServer().start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The anonymous subclass overrides only the address, the channel URL and the cipher, and
	 * SiteBase supplies everything else.
	 */
	private SiteBase site(final String secChannelUrl) {
		return new SiteBase(context) {
			public String getAddress() {
				return server.url();
			}

			public String getSecChannelUrl() {
				return secChannelUrl;
			}

			public CryptoBase getCryptoBase() {
				return FactoryCrypto.create(FactoryCrypto.TYPE_01, KEY, IV);
			}
		};
	}

	private static NBase request(final String path, final boolean crypt) {
		return new NBase() {
			public String getRequsetUrl() {
				return path;
			}

			public Object getRequsetData() {
				return "{\"name\":\"홍길동\",\"amount\":1000}";
			}

			public String getRequsetParam() {
				return "json";
			}

			// One flag drives both directions, so a request is either plain both ways or ciphered
			// both ways.
			public boolean isRequsetEncryption() {
				return crypt;
			}

			public boolean isResponseDecryption() {
				return crypt;
			}
		};
	}

	private static void assertAnswer(String path, String answer) throws Exception {
		JSONObject json = new JSONObject(answer);
		assertEquals(path, json.getString("path"));
		assertEquals("{\"name\":\"홍길동\",\"amount\":1000}", json.getString("request"));
	}

	/** A form post, plain or through the site's cipher both ways. */
	@Test
	public void normalPostsTheFormAndReturnsTheAnswer() throws Exception {
		CNetworkBase normal = FactoryNetworkBase.create(context, FactoryNetworkBase.TYPE_01);
		assertAnswer("/api/plain", normal.request(site(null), request("/api/plain", false)));
		// The server gets the site's key and IV only after the plain request, because only the
		// encrypted request needs them.
		server.siteKey = KEY;
		server.siteIv = IV;
		assertAnswer("/api/crypt", normal.request(site(null), request("/api/crypt", true)));
		// An unknown type number makes the factory return null.
		assertNull(FactoryNetworkBase.create(context, 3));
	}

	/** Through the secure channel; no channel server means no session and a null answer. */
	@Test
	public void kSignPostsThroughTheSecureChannel() throws Exception {
		CNetworkBase kSign = FactoryNetworkBase.create(context, FactoryNetworkBase.TYPE_02);
		assertAnswer("/api/e2e", kSign.request(site(server.secChannelUrl()), request("/api/e2e", false)));
		// A channel URL with no server behind it gives no session, so the request returns null.
		assertNull(kSign.request(site(server.url() + "/none"), request("/api/e2e", false)));
	}
}
