package com.TorvoVio.OnlinePlayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.CatalogueServer;
import stubs.CodecPackage;

/**
 * The start: runs the app on its Robolectric device with its stand-ins, prints what the main
 * screen shows and writes target/main-screen.png. Run with: mvn -q test -Dtest=StartOnlinePlayer
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOnlinePlayer {

	@Test
	public void start() throws Exception {
		// Installed before the activity is built, so the package and its libraries are already in
		// place when MainActivity starts.
		CodecPackage.install();
		CatalogueServer server = new CatalogueServer();
		server.start();
		try {
			// A media folder, saved as a user saves it under Settings > Scan folders.
			File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
			movies.mkdirs();
			try (RandomAccessFile sample = new RandomAccessFile(new File(movies, "sample.mp4"), "rw")) {
				// setLength only sizes the file, to 160000 bytes, without writing any content,
				// which is enough for a non-empty file with an .mp4 name.
				sample.setLength(160000);
			}
			// commit() writes synchronously, so the list size of 1 and entry 0 are stored before
			// the activity reads them.
			PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putInt("scan_folder_list_size", 1).putString("scan_folder_list_0", movies.getAbsolutePath()).commit();

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.TorvoVio.OnlinePlayer", MainActivity.class.getName());
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
			MainActivity main = controller.get();
			// Each pass moves the main looper clock 100 ms forward and sleeps 50 ms of real time
			// so background threads can progress. The loop exits only once the fragment is found
			// and no live thread is named scanFolder, and it has no time limit.
			do {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			} while (main.getSupportFragmentManager().findFragmentByTag("MediaFolderFragment") == null
					|| Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("scanFolder")));
			// Runs any tasks still queued on the main looper, such as those posted when the scan
			// ended, before the screen is read.
			shadowOf(Looper.getMainLooper()).idle();

			ActionBar bar = main.getSupportActionBar();
			System.out.println("OnlinePlayer main screen");
			for (int i = 0; i < bar.getTabCount(); i++) {
				// The labels come from the tab index, not from the tab itself: index 0 prints as
				// thumbnails and every later index prints as file tree.
				System.out.println("  tab " + (i + 1) + ": " + (i == 0 ? "thumbnails" : "file tree")
						+ (bar.getSelectedTab() == bar.getTabAt(i) ? " (selected)" : ""));
			}
			MediaFolderFragment folders = (MediaFolderFragment) main.getSupportFragmentManager().findFragmentByTag("MediaFolderFragment");
			ListView list = folders.getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				MediaFolder folder = (MediaFolder) list.getAdapter().getItem(i);
				System.out.println("  folder: " + folder.getName() + "  " + folder.getPath());
			}
			// A fresh MenuBuilder is filled by the activity's own onCreateOptionsMenu, so the
			// printed titles are exactly the ones that method adds.
			MenuBuilder menu = new MenuBuilder(main);
			main.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				System.out.println("  menu: " + menu.getItem(i).getTitle());
			}

			View root = main.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size. NATIVE graphics mode lets draw
			// produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The relative path resolves against the working directory, which is the project root
			// under Maven.
			File png = new File("target/main-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  screenshot: " + png.getAbsolutePath());
			// Runs the remaining lifecycle steps so the activity finishes before the server is
			// stopped.
			controller.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}
}
