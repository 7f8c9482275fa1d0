/*
 * Tests that ChannelReg reads its channel settings from the application's manifest meta-data and
 * reports fees to the configured URL. Each test first installs a meta-data bundle through the
 * Robolectric package manager shadow, then calls ChannelReg with the test context. The fee test
 * answers requests from a local HTTP server and checks the exact query string sent.
 */
package com.zenrilia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.zenrilia.util.UtilsTest;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelRegTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ChannelReg reg = new ChannelReg();

	private void setMetaData(Bundle metaData) {
		// Replaces the meta-data ChannelReg will see for this app's package; passing null leaves
		// no keys at all.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	private Bundle channel(String url) {
		Bundle metaData = new Bundle();
		metaData.putString("gamecid", "12");
		// Stored as an int, yet the test expects getGameSubCid to return it as the string "7".
		metaData.putInt("gamesubcid", 7);
		metaData.putString("gameurl", url);
		return metaData;
	}

	@Test
	public void settingsComeFromMetaDataWithDefaultsForAbsentKeys() {
		setMetaData(null);
		assertEquals("0", reg.getGameCid(context));
		assertEquals("0", reg.getGameSubCid(context));
		// No gamestart key is ever set, so "0" is the default in both cases.
		assertEquals("0", reg.getGameStart(context));
		assertEquals("C_001", reg.getGameUrl(context));

		setMetaData(channel("/fee"));
		assertEquals("12", reg.getGameCid(context));
		assertEquals("7", reg.getGameSubCid(context));
		assertEquals("0", reg.getGameStart(context));
		assertEquals("/fee", reg.getGameUrl(context));
	}

	@Test
	public void syncFeeInfoReportsTheFeeToTheChannelServer() throws Exception {
		// Capacity 1: add throws if a second request arrives, so only one request is accepted.
		BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
		HttpServer server = UtilsTest.serve(exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		try {
			setMetaData(channel(UtilsTest.url(server, "/fee")));
			reg.syncFeeInfo(context, "F", "P");
			// poll returns null after 5 seconds without a request, which fails the comparison
			// instead of hanging.
			assertEquals("/fee?pcode=P&cid=12&subcid=7&feecode=F", requests.poll(5, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
