/*
 * Robolectric tests of the auto-update flow. A newer app named in the served version file is
 * offered, fetched in ranged pieces and handed to the package installer. A download resumes from
 * its saved piece config, and Piece.cutPiece splits the work that is left. A failing transfer or
 * an unreachable server leads to retry dialogs, and the extra package is reported and fetched.
 * Each test serves its own folder, or points the proxy at a port, because AppTestSupport routes
 * all of the app's HTTP through the local proxy port.
 */
package com.alterio;

import static com.alterio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.ConfigFactory;
import com.alterio.autoupdate.Config;
import com.alterio.autoupdate.Downloader;
import com.alterio.autoupdate.Piece;
import com.alterio.lovedance.DK.R;
import com.alterio.sdk.MainActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A server folder whose version file names app version 2 at appName, with bytes there. */
	private byte[] serveNewerApp(String appName) throws Exception {
		// The new folder holds only the version file and the app bytes, so nothing else can be
		// served from it.
		Path root = tmp.newFolder("server").toPath();
		Files.createDirectories(root.resolve("baidu"));
		String version = new String(Files.readAllBytes(SERVER_ROOT.resolve("baidu/version8.xml")), "UTF-8");
		// The replace changes the file only if the served version file holds exactly this tag,
		// with versionCode 1 and the app.apk URL. Otherwise the app stays at version 1 and the
		// update dialog never shows.
		version = version.replace("<platform tag=\"baidu\" versionCode=\"1\" url=\"http://ver.update.example/baidu/app.apk\"",
				"<platform tag=\"baidu\" versionCode=\"2\" url=\"http://ver.update.example/baidu/" + appName + "\"");
		Files.write(root.resolve("baidu/version8.xml"), version.getBytes("UTF-8"));
		// At 200 KiB the transfer is big enough to need the three or more ranged requests that the
		// first test asserts.
		byte[] app = randomBytes(200 * 1024);
		Files.write(root.resolve("baidu/" + appName), app);
		serve(root);
		return app;
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		// The size is the seed, so equal lengths always give the same bytes.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	private static void clickYes() {
		ShadowDialog.getLatestDialog().findViewById(R.id.alertyes).performClick();
	}

	/**
	 * Unlike AppTestSupport.startGame, this neither serves a folder nor waits for the game, so
	 * each caller sets up the server or the proxy first.
	 */
	private static MainActivity start() {
		grantAll();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void newerAppIsOfferedDownloadedInPiecesAndInstalled() throws Exception {
		byte[] app = serveNewerApp("app2.apk");
		start();
		waitFor("the update dialog", () -> dialogText().contains("发现新版本"));
		clickYes();
		// peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
		// can still take it.
		waitFor("the installer", () -> shadowOf(app()).peekNextStartedActivity() != null);

		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File saved = new File(installer.getData().getPath());
		assertArrayEquals(app, Files.readAllBytes(saved.toPath()));
		// Neither the piece-progress file (save path plus _config) nor the partial file (save path
		// plus .tmp) may be left once the download has finished.
		assertFalse(new File(saved + "_config").exists());
		assertFalse(new File(saved + ".tmp").exists());
		// The server logs one Range header per ranged request, so fewer than three would mean the
		// app was not fetched in pieces.
		assertTrue("pieces: " + ranges, ranges.size() >= 3);
	}

	@Test
	public void downloadResumesFromItsConfigFetchingOnlyTheMissingRanges() throws Exception {
		Path root = tmp.newFolder("server").toPath();
		byte[] data = randomBytes(100000);
		Files.write(root.resolve("data.bin"), data);
		serve(root);
		String url = "http://ver.update.example/data.bin";
		String savePath = new File(tmp.newFolder("save"), "data.bin").getPath();
		// An earlier run got bytes 0-29999 of the first piece and nothing of the second.
		Config config = ConfigFactory.createConfig("1", "data.bin", url, savePath, data.length, 2);
		// The Piece arguments are start, position and end, as cutPiece's test shows. The first
		// piece is 30000 bytes into 0..49999, and the second, 50000..99999, has not started.
		Vector<Piece> pieces = new Vector<Piece>();
		pieces.add(new Piece(0, 30000, 49999));
		pieces.add(new Piece(50000, 50000, 99999));
		config.savePieces(pieces);
		// The partial file holds exactly the 30000 bytes that the first piece claims, so resuming
		// at position 30000 continues a consistent file.
		Files.write(new File(savePath + ".tmp").toPath(), java.util.Arrays.copyOf(data, 30000));

		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		// Downloader reports its codes through this handler on the main looper, which waitFor
		// keeps idling, so the codes list fills during the wait.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		new Downloader(url, savePath, 3, handler).start();
		waitFor("the download", () -> codes.contains(Downloader.OK));

		assertArrayEquals(data, Files.readAllBytes(new File(savePath).toPath()));
		assertFalse(new File(savePath + "_config").exists());
		for (String range : ranges) {
			// Takes the start offset from a header such as bytes=30000-49999. Any start below
			// 30000 would mean bytes that were already saved were fetched again.
			long from = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
			assertTrue(range, from >= 30000);
		}
		assertFalse(codes.contains(Downloader.FAILED));
	}

	@Test
	public void cutPieceGivesAwayTheSecondHalfOfWhatIsLeft() {
		// 100000 bytes are left, from position 100 to 100099. Half of that is 50000, so the cut
		// starts at 100 + 50000 = 50100 and the original piece now ends at 50099.
		Piece piece = new Piece(0, 100, 100099);
		Piece cut = piece.cutPiece();
		assertEquals(50100, cut.getStart());
		assertEquals(50100, cut.getPos());
		assertEquals(100099, cut.getEnd());
		assertEquals(50099, piece.getEnd());
		// For Piece(0, 0, 1000), with 1001 bytes left, cutPiece returns null and no split happens.
		assertNull(new Piece(0, 0, 1000).cutPiece());
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception {
		// The .broken suffix makes the server answer every ranged request with 500, while the size
		// request without a Range header still succeeds.
		serveNewerApp("app2.broken");
		start();
		waitFor("the update dialog", () -> dialogText().contains("发现新版本"));
		clickYes();
		waitFor("the retry dialog", () -> dialogText().contains("下载失败"));
		assertTrue(dialogText().contains("重  试"));
	}

	@Test
	public void unreachableServerOffersRetry() throws Exception {
		// Binding a socket and then closing it leaves a local port with no listener, so the app's
		// proxied version request is refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		proxyTo(closed.getLocalPort());
		closed.close();
		start();
		waitFor("the retry dialog", () -> dialogText().contains("版本信息获取失败"));
	}

	@Test
	public void extraPackageAnswersFromTheVersionFileAndDownloads() throws Exception {
		// Serves the shared folder, whose version file names the extra package, since start itself
		// serves nothing.
		serve(SERVER_ROOT);
		MainActivity activity = start();
		waitForGame(activity);
		assertTrue(activity.isBasePackage());
		assertTrue(activity.isDownloadExtraPackage());
		assertEquals("2", activity.getExtraVersion());
		assertEquals("0.06K", activity.getExtraPackageSize());

		activity.showDownloadExtraPackage();
		// The app tells Unity OnDownloadExtraPackage when the package is done, so the wait polls
		// the Unity log.
		waitFor("the extra package", () -> lastUnityMessage("OnDownloadExtraPackage") != null);
		assertArrayEquals(Files.readAllBytes(SERVER_ROOT.resolve("baidu/extra.pkg")),
				Files.readAllBytes(new File(AutoUpdate.getDownloadDir(activity), "extra.pkg").toPath()));
		// Once the file is saved the flag turns false, so the same flag reports whether the
		// package is still needed.
		assertFalse(activity.isDownloadExtraPackage());
	}
}
