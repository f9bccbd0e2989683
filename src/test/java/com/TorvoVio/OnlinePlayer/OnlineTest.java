/*
 * These tests drive the online catalogue from end to end against a local catalogue server and a
 * codec package, both set up before each test. openCatalogue reaches NetworkActivity from the main
 * menu, and browse waits for the "br" thread to finish loading. After that, pane finds the country
 * or channel list fragment by tag and titles reads its rows. The tests cover the disclaimer
 * dialog, country and channel panes, playback, parsing of crafted replies, the typed-URL dialog,
 * the recent-history screen and DbAdapter history rows. Two tests stop the shared server first so
 * that they can bind their own server on the same host at port 80.
 */
package com.TorvoVio.OnlinePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CatalogueServer;
import stubs.CodecPackage;

public class OnlineTest extends AppTestBase {
	/**
	 * JUnit 4 makes a new instance for each test method, so each test gets its own server object.
	 */
	private CatalogueServer mServer = new CatalogueServer();

	@Before
	public void startServer() throws Exception {
		CodecPackage.install();
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/**
	 * Once this flag is set, opening the catalogue shows no disclaimer dialog, as the last step of
	 * the first test checks. commit writes synchronously, so the value is in place before any
	 * activity reads it.
	 */
	private void acceptDisclaimer() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_accept_disclaimer", true).commit();
	}

	/**
	 * Any disclaimer dialog is still showing when this returns. Callers either click it or have
	 * already accepted the disclaimer.
	 */
	private NetworkActivity openCatalogue() {
		MainActivity main = launchMain();
		shadowOf(main).clickMenuItem(MainActivity.MENU_DEMO_STREAM_ID);
		return startNext(main, NetworkActivity.class);
	}

	/**
	 * The tests use two tags: "mOnlineIndexFragment" holds the countries and "mOnlineListFragment"
	 * holds the channels of the chosen country.
	 */
	private static SherlockListFragment pane(NetworkActivity net, String tag) {
		return (SherlockListFragment) net.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Each adapter item is cast to OnlineResult, so an adapter holding other item types throws
	 * ClassCastException. An empty adapter gives an empty list.
	 */
	private static List<String> titles(SherlockListFragment pane) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = pane.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((OnlineResult) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private static void browse() {
		// Callers run this after every action that loads catalogue data, so panes are read only
		// after the load finishes.
		waitFor(() -> !threadAlive("br"));
	}

	/** Opens a country of the catalogue, then one of its channels, and starts the player. */
	private OnlinePlayer playChannel(NetworkActivity net, int country, int channel) {
		// The first wait makes sure the countries are listed before one is clicked. The second
		// wait does the same for the channels.
		browse();
		shadowOf(pane(net, "mOnlineIndexFragment").getListView()).performItemClick(country);
		browse();
		shadowOf(pane(net, "mOnlineListFragment").getListView()).performItemClick(channel);
		return startNext(net, OnlinePlayer.class);
	}

	/**
	 * The fragment's onContextItemSelected reads the row from AdapterContextMenuInfo. Here the
	 * target view is null and both position and id equal the given position. For example,
	 * contextItem(41, 1) acts on the second row.
	 */
	private static RoboMenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void disclaimerOnceThenCountriesChannelsPlayRefreshAndBack() {
		NetworkActivity net = openCatalogue();
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.disclaimer), shadowOf(disclaimer).getTitle().toString());
		// The positive button accepts the disclaimer. The accepted state is what keeps the dialog
		// away at the end of this test.
		click(disclaimer, DialogInterface.BUTTON_POSITIVE);
		browse();
		SherlockListFragment countries = pane(net, "mOnlineIndexFragment");
		assertEquals(List.of("France", "Germany", "Japan", "South Korea"), titles(countries));

		shadowOf(countries.getListView()).performItemClick(0);
		browse();
		SherlockListFragment channels = pane(net, "mOnlineListFragment");
		// Picking a country hides the country pane, so only the channels of that country are
		// visible.
		assertTrue(countries.isHidden());
		assertEquals(List.of("News One", "Sport Plus"), titles(channels));

		// A refresh reloads the current channel list and must give the same two rows.
		shadowOf(net).clickMenuItem(NetworkActivity.MENU_REFRESH_ID);
		browse();
		assertEquals(List.of("News One", "Sport Plus"), titles(channels));

		shadowOf(channels.getListView()).performItemClick(0);
		OnlinePlayer player = startNext(net, OnlinePlayer.class);
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
		assertEquals("News One", ((android.widget.TextView) player.findViewById(R.id.media_name)).getText().toString());
		pressBack(player);

		// Back from the channel pane brings the countries back and hides the channels, without
		// finishing the activity.
		pressBack(net);
		assertFalse(countries.isHidden());
		assertTrue(channels.isHidden());
		assertFalse(net.isFinishing());
		// Position 3 is "South Korea" in the list checked above, whose only channel is "Seoul
		// One".
		shadowOf(countries.getListView()).performItemClick(3);
		browse();
		assertEquals(List.of("Seoul One"), titles(channels));

		// The dialog record is cleared so that a null result proves no new disclaimer was shown.
		ShadowAlertDialog.reset();
		openCatalogue();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refreshAfterTheDisclaimerIsCancelledFetchesNothing() {
		// Crashes on background threads would not fail the test by themselves. They are collected
		// here, and the finally block restores the old handler for later tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			NetworkActivity net = openCatalogue();
			// The neutral button dismisses the disclaimer without accepting it. A refresh after
			// that must neither crash a thread nor list any country.
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
			shadowOf(net).clickMenuItem(NetworkActivity.MENU_REFRESH_ID);
			browse();
			assertEquals(List.of(), crashes);
			assertEquals(0, pane(net, "mOnlineIndexFragment").getListAdapter().getCount());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void aChannelThatCannotBeReachedShowsCannotConnectAndCloses() {
		acceptDisclaimer();
		// Position 2 is "Japan", and the test expects its first channel to be unreachable, so the
		// player shows the cannot-connect toast and finishes.
		OnlinePlayer player = playChannel(openCatalogue(), 2, 0);
		waitFor(player::isFinishing);
		assertEquals(app().getString(R.string.cannot_connect_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repliesDropTheHeaderSkipShortRecordsAndStopAtATruncatedOne() throws Exception {
		mServer.stop();
		URL url = new URL(CatalogueServer.URL);
		// This server replaces the catalogue server on the URL's host at port 80, with a backlog
		// of 4.
		HttpServer crafted = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), 80), 4);
		crafted.createContext("/", exchange -> {
			// The countries reply is split on ';' into two names. The channel reply is split on
			// "</br>". The first record "head" is dropped. "2;B;too;few" has four fields and is
			// skipped. Records A, C and D have nine fields each. Listing stops at the record
			// "short", so D, which comes after it, never appears, leaving A and C.
			String body = exchange.getRequestURI().getPath().endsWith("countries.php") ? "Xland;Yland"
					: "head</br>1;A;i;http://h/a;X;C;d;e;e</br>2;B;too;few</br>3;C;i;http://h/c;X;C;d;e;e"
							+ "</br>short</br>4;D;i;http://h/d;X;C;d;e;e";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Sending a fixed length of bytes.length makes the response complete once the body is
			// written.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		crafted.start();
		try {
			acceptDisclaimer();
			NetworkActivity net = openCatalogue();
			browse();
			assertEquals(List.of("Xland", "Yland"), titles(pane(net, "mOnlineIndexFragment")));
			shadowOf(pane(net, "mOnlineIndexFragment").getListView()).performItemClick(0);
			browse();
			assertEquals(List.of("A", "C"), titles(pane(net, "mOnlineListFragment")));
		} finally {
			crafted.stop(0);
		}
	}

	@Test
	public void aReplyCutOffByAResetConnectionListsNothing() throws Exception {
		mServer.stop();
		// Binding on the catalogue host at port 80 lets the app's country request reach this
		// socket instead of the stopped server.
		try (ServerSocket crafted = new ServerSocket(80, 4, InetAddress.getByName(new URL(CatalogueServer.URL).getHost()))) {
			new Thread(() -> {
				try (Socket socket = crafted.accept()) {
					// A single read takes in the request without parsing it.
					socket.getInputStream().read(new byte[4096]);
					// The header promises 1000 bytes of content, but only a partial body is sent.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nXland;Yl".getBytes(StandardCharsets.US_ASCII));
					Thread.sleep(500);
					// Linger on with a timeout of 0 makes the close at the end of the try send a
					// reset instead of a normal end of stream. The partial "Xland" must then not
					// be listed.
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
					// Any failure in the serving thread is rethrown as an AssertionError.
					throw new AssertionError(e);
				}
			}).start();
			acceptDisclaimer();
			NetworkActivity net = openCatalogue();
			browse();
			assertEquals(0, pane(net, "mOnlineIndexFragment").getListAdapter().getCount());
		}
	}

	@Test
	public void networkStreamDialogPlaysATypedUrlIgnoresAnEmptyOneAndTakesTheClipboard() {
		String stream = CatalogueServer.URL + "stream/kultur.ts";
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is filled before the dialog opens, so the dialog's URL field is expected
		// to be prefilled with this stream.
		clipboard.setPrimaryClip(ClipData.newPlainText("", stream));
		acceptDisclaimer();
		NetworkActivity net = openCatalogue();
		browse();

		shadowOf(net).clickMenuItem(NetworkActivity.MENU_INPUT_STREAM_ID);
		idle(0);
		InputNetworkFragment dialog = (InputNetworkFragment) net.getSupportFragmentManager().findFragmentByTag("InputNetworkFragment");
		EditText url = (EditText) dialog.getView().findViewById(R.id.network_stream_url_id);
		assertEquals(stream, url.getText().toString());

		// With an empty URL, Play must start no activity and leave the dialog open. idle(600)
		// gives time for any delayed start.
		url.setText("");
		dialog.getView().findViewById(R.id.play_network_id).performClick();
		idle(600);
		assertNull(shadowOf(net).getNextStartedActivity());
		assertTrue(dialog.getDialog().isShowing());

		url.setText(stream);
		dialog.getView().findViewById(R.id.play_network_id).performClick();
		OnlinePlayer player = startNext(net, OnlinePlayer.class);
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
		// The player receives the chosen stream through the "ONLINE_RESULT" extra.
		assertEquals(stream, ((OnlineResult) player.getIntent().getParcelableExtra("ONLINE_RESULT")).getStreamUrl());
		// The check passes whether the fragment was removed, has no dialog, or its dialog is just
		// hidden.
		assertFalse(dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing());
	}

	@Test
	public void recentListsHistoryAndPlaysRemovesOrCopies() {
		String news = CatalogueServer.URL + "stream/news1.ts";
		String sport = CatalogueServer.URL + "stream/sport.ts";
		DbAdapter db = new DbAdapter(app());
		assertTrue(db.open());
		// Two history rows are written before NetworkActivity opens, so the recent screen lists
		// them in this order.
		db.createHistoryItem(news, news, "News One", "French news channel", "News", "France", "01-02 10:00:00");
		db.createHistoryItem(sport, sport, "Sport Plus", "Football", "Sport", "France", "01-02 11:00:00");
		db.close();
		acceptDisclaimer();
		NetworkActivity net = openCatalogue();
		browse();
		shadowOf(net).clickMenuItem(NetworkActivity.MENU_PLAY_RECENT_ID);
		RecentActivity recent = startNext(net, RecentActivity.class);
		RecentFragment history = (RecentFragment) recent.getSupportFragmentManager().findFragmentByTag("RecentFragment1");
		ListView list = history.getListView();
		assertEquals(List.of("News One", "Sport Plus"), titles(history));

		shadowOf(list).performItemClick(0);
		OnlinePlayer player = startNext(recent, OnlinePlayer.class);
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
		assertEquals(news, streamUrl(player));
		pressBack(player);
		// The decode thread must end before the context actions run on the same history list.
		waitFor(() -> !threadAlive("mDecodeThread"));

		// In this test, item 42 copies the row's stream URL to the clipboard, 41 deletes the row
		// from the list and the database, and 40 plays the row.
		history.onContextItemSelected(contextItem(42, 1));
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(sport, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		history.onContextItemSelected(contextItem(41, 1));
		assertEquals(List.of("News One"), titles(history));
		assertTrue(db.open());
		assertNull(db.fetchHistory(sport));
		db.close();
		history.onContextItemSelected(contextItem(40, 0));
		startNext(recent, OnlinePlayer.class);
	}

	/**
	 * The player's intent carries the played stream as an OnlineResult parcelable under
	 * "ONLINE_RESULT".
	 */
	private static String streamUrl(OnlinePlayer player) {
		return ((OnlineResult) player.getIntent().getParcelableExtra("ONLINE_RESULT")).getStreamUrl();
	}

	@Test
	public void historyRowsAreKeyedByIdAndPlayingAChannelRecordsIt() {
		DbAdapter db = new DbAdapter(app());
		assertTrue(db.open());
		// fetchHistory() returns null when the table is empty.
		assertNull(db.fetchHistory());
		assertTrue(db.createHistoryItem("u", "u", "T", "d", "c", "n", "t") > 0);
		// The id "u" is already present, so a second create returns 0 and does not overwrite the
		// title "T".
		assertEquals(0, db.createHistoryItem("u", "u", "Other", "d", "c", "n", "t"));
		// Updates are matched by id. An unknown id returns false.
		assertTrue(db.updateHistoryItem("u", "u", "T2", "d", "cat", "land", "t"));
		assertFalse(db.updateHistoryItem("missing", "u", "T", "d", "c", "n", "t"));
		Cursor c = db.fetchHistory();
		// The cursor is read without a move first, so fetchHistory is expected to return it
		// already on its first row.
		assertEquals("T2", c.getString(DbAdapter.KEY_HISTORY_TITLE_NUM));
		assertEquals("cat", c.getString(DbAdapter.KEY_HISTORY_CATEGORY_NUM));
		assertEquals("land", c.getString(DbAdapter.KEY_HISTORY_COUNTRY_NUM));
		assertFalse(c.moveToNext());
		c.close();
		assertTrue(db.deleteHistoryItem("u"));
		assertFalse(db.updateLocalHistoryItem("id", "file:/x", 1, 1, 1, 1, "", ""));
		db.close();

		acceptDisclaimer();
		// Position 1 is "Germany", and its second channel is "Kultur TV". Playing it must write a
		// history row keyed by the stream URL, with country and category filled in.
		playChannel(openCatalogue(), 1, 1);
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
		assertTrue(db.open());
		c = db.fetchHistory(CatalogueServer.URL + "stream/kultur.ts");
		assertEquals("Kultur TV", c.getString(DbAdapter.KEY_HISTORY_TITLE_NUM));
		assertEquals("Germany", c.getString(DbAdapter.KEY_HISTORY_COUNTRY_NUM));
		assertEquals("Culture", c.getString(DbAdapter.KEY_HISTORY_CATEGORY_NUM));
		c.close();
		db.close();
	}
}
