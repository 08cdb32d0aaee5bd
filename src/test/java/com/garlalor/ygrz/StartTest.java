package com.garlalor.ygrz;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.category.CategoryManager;
import com.garlalor.ygrz.view.GuideGallery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (MainActivity) against the stand-in server, waits for the home
 * tab to fill, prints the texts the screen shows, writes a picture of it to <build dir>/start.png
 * and opens each of the five tabs. `mvn -q test -Dtest=StartTest` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealActivityGroup.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.NoSdkSandbox.class })
public class StartTest {

	/** Where this test prints; the app's and the server's own log lines are held back unless it fails. */
	static PrintStream out = System.out;

	@Test
	public void start() throws Throwable {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			run();
		} catch (Throwable t) {
			out.println(log.toString("UTF-8"));
			throw t;
		} finally {
			System.setOut(out);
		}
	}

	void run() throws Exception {
		TestSupport.start();
		// Native graphics sets up its JNI class references on first use; do that here, on one thread,
		// before the image loader's threads decode in parallel (a race there aborts the JVM).
		File warm = File.createTempFile("warm", ".png");
		try (FileOutputStream o = new FileOutputStream(warm)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		BitmapFactory.decodeFile(warm.getPath());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WelcomePanel home = (WelcomePanel) main.getLocalActivityManager().getActivity("首页");
		GuideGallery gallery = (GuideGallery) home.findViewById(R.id.image_wall_gallery);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.gallery_point_linear);
		ListView acts = (ListView) home.findViewById(R.id.lv_new_act);
		ListView projects = (ListView) home.findViewById(R.id.lv_new_proj);
		ListView funds = (ListView) home.findViewById(R.id.lv_new_money);
		// the ads in the gallery with a dot each, the newest activities, projects and funds
		TestSupport.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0
				&& dots.getChildCount() > 0 && acts.getCount() > 0 && projects.getCount() > 0 && funds.getCount() > 0);
		// the pictures (the placeholder is one entry of the cache)
		TestSupport.waitFor(() -> home.imagesCache.size() > 1);
		TestSupport.idle();

		out.println("== MainActivity, tab 首页: " + dots.getChildCount() + " ads, " + acts.getCount()
				+ " activities, " + projects.getCount() + " projects, " + funds.getCount() + " funds");
		View decor = main.getWindow().getDecorView();
		printTexts(decor);
		File png = new File(buildDir(), "start.png");
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
		out.println("== picture of the screen: " + png.getAbsolutePath());

		// each bottom tab opens its screen
		int[] panels = { R.id.ll_panel1, R.id.ll_panel2, R.id.ll_panel3, R.id.ll_panel4, R.id.ll_panel5 };
		String[] tags = { "首页", "搜索", "分类", "我的", "俱乐部" };
		Class<?>[] screens = { WelcomePanel.class, SearchPanel.class, CategoryManager.class, MySelfPanel.class,
				ClubPanelActivity.class };
		TabHost tabs = main.getTabHost();
		for (int i = 0; i < panels.length; i++) {
			main.findViewById(panels[i]).performClick();
			TestSupport.idle();
			assertTrue(tags[i], tags[i].equals(tabs.getCurrentTabTag()));
			assertTrue(tags[i], screens[i].isInstance(main.getLocalActivityManager().getActivity(tags[i])));
			out.println("== tab " + tags[i] + ": " + screens[i].getSimpleName());
		}
		// the club tab fills from the server too
		ClubPanelActivity club = (ClubPanelActivity) main.getLocalActivityManager().getActivity("俱乐部");
		TextView name = (TextView) club.findViewById(R.id.tv_title);
		TestSupport.waitFor(() -> !name.getText().toString().equals("俱乐部"));
		out.println("== tab 俱乐部 shows " + name.getText());
	}

	/** Prints the text of every shown TextView under v, one a line. */
	static void printTexts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0)
				out.println("  " + t.replace('\n', ' '));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	/** The build folder (target/ or -DbuildDir): where the resource table that test_config.properties names lies. */
	static File buildDir() throws Exception {
		Properties p = new Properties();
		try (InputStream in = StartTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			p.load(in);
		}
		return new File(p.getProperty("android_resource_apk")).getParentFile();
	}
}
