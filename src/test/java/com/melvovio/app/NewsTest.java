/*
 * Tests the news module's tabbed screen: a news grid plus Twitter, Facebook and Instagram pages in
 * a ViewPager. The @Before hook pins the clock so that relative times such as "3 hours ago" stay
 * fixed. The tall h2000dp qualifier lets more rows be laid out at once, so Start.texts can see
 * them. news() goes from the start screen to the first event's first grid module, and page()
 * switches the pager and polls until that page's adapter holds enough rows.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.news.NewsTabsFragment;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.GridViewWithHeaderAndFooter;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import static com.melvovio.stubs.Start.until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsTest {

	@Before
	public void now() {
		SystemClock.setCurrentTimeMillis(1797768000000L); // 2026-12-20 12:00 UTC
	}

	static BaseActivity news() {
		// The path is the first launcher row, then the first grid item.
		return (BaseActivity) StartTest.tap(StartTest.tap(StartTest.start(), android.R.id.list, 0), R.id.grid, 0);
	}

	static ListView page(Activity tabs, int i, int rows) throws InterruptedException {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		pager.setCurrentItem(i);
		// Callers pass only pages 1 to 3, and those pages are ListFragments.
		ListFragment page = (ListFragment) ((NewsTabsFragment.SectionsPagerAdapter) pager.getAdapter()).getItem(i);
		// The feed fills in later; rows is the least count the caller needs.
		until(() -> page.getListAdapter() != null && page.getListAdapter().getCount() >= rows);
		shadowOf(Looper.getMainLooper()).idle();
		return page.getListView();
	}

	@Test
	public void newsShowsTheTabsWithDataTheNewestAsHeaderAndTheRestInPairs() {
		BaseActivity tabs = news();
		String texts = Start.texts(tabs);
		// The newest item sits in the header and the rest are shown in pairs with their dates.
		assertTrue(texts.contains("News\nTwitter\nFacebook\nInstagram\n"));
		assertTrue(texts.contains("Venue map published\nNew workshop track\nDec 10\n"));
		assertTrue(texts.contains("Registration is open\nNov 3\nDates announced\nOct 20\n"));
		assertEquals(6, ((GridViewWithHeaderAndFooter) tabs.findViewById(R.id.grid)).getOriginalAdapter().getCount());

		assertTrue(texts.contains("Keynote & lunch announced\n"));

		// Grid position 3 is the keynote item, which opens its detail screen.
		Activity detail = StartTest.tap(tabs, R.id.grid, 3);
		assertTrue(Start.texts(detail).contains("Keynote & lunch announced\n"));
		assertTrue(Start.texts(detail).contains("Ann Lee of Northwind Labs will open the summit."));
	}

	@Test
	public void oneTabHidesTheStripAndAModuleWithoutSocialShareHasNoShare() {
		Activity grid = StartTest.tap(StartTest.start(), android.R.id.list, 1);
		// Removing event 2's social rows before the screen opens leaves a single tab, so the tab
		// strip is GONE.
		DB.remove("social", "eventid", "2");
		BaseActivity tabs = (BaseActivity) StartTest.tap(grid, R.id.grid, 0);
		assertEquals(View.GONE, tabs.findViewById(R.id.tabscontainer).getVisibility());
		assertTrue(Start.texts(tabs).contains("Save the date\n"));
		// The module has no share item 434.
		assertNull(tabs.getToolbar().getMenu().findItem(434));
	}

	@Test
	public void shareOffersTheHashtag() {
		BaseActivity tabs = news();
		tabs.getToolbar().getMenu().performIdentifierAction(434, 0);
		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		// Share starts a chooser that wraps the send intent carrying the hashtag as its text.
		assertEquals("#springsummit", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void twitterShowsTweetsWithSenderAndTimeAgoAndATapOpensTheTweet() throws Exception {
		BaseActivity tabs = news();
		ListView list = page(tabs, 1, 2);
		// The pinned clock makes the first tweet three hours old.
		assertTrue(Start.texts(tabs).contains("springsummit\n3 hours ago\nDoors open at 9 & coffee is on us\nannlee\n17 hours ago\n"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// A tap opens the tweet's URL, built from its sender and status id.
		assertEquals("https://twitter.com/annlee/status/1002", shadowOf(tabs).getNextStartedActivity().getDataString());
	}

	@Test
	public void facebookShowsEachPostTypeLeavesOutPostsWithoutSenderAndOpensLinks() throws Exception {
		BaseActivity tabs = news();
		ListView list = page(tabs, 2, 5);
		String texts = Start.texts(tabs);
		assertTrue(texts.contains("Spring Summit\n2 hours ago\nThe stage is ready\nSpring Summit\n"));
		assertTrue(texts.contains("Travel tips\nHow to reach the Expo Hall\nSpring Summit\nTeaser\nLast year in two minutes\n"
				+ "Spring Summit\nOnly 50 tickets left\nSpring Summit\nSpeakers' dinner\nSpring Summit created an event\n"));
		// A post without a sender is left out, leaving five rows.
		assertFalse(texts.contains("A post without a sender"));
		assertEquals(5, list.getCount());
		List<Map<String, String>> calls = LocalServer.received("getFacebook");
		// The last Facebook request asked for type "event".
		assertEquals("event", calls.get(calls.size() - 1).get("type"));

		// Row 1 is a link post, which opens in the app's web page screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		BaseActivity page = (BaseActivity) Start.next(tabs);
		WebView web = (WebView) page.getSupportFragmentManager().findFragmentById(R.id.contentbox1).getView();
		assertEquals("http://localhost:8765/home/fb-link.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void instagramTabOpensLastWithUserCaptionAndRelativeDate() throws Exception {
		Intent intent = new Intent(news().getIntent()).putExtra("tab", "instagram");
		BaseActivity tabs = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
		// The "tab" extra "instagram" opens the pager on index 3.
		assertEquals(3, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
		page(tabs, 3, 2);
		assertTrue(Start.texts(tabs).contains("springsummit\n1 hour ago\nspringsummit\nSetting up the Expo Hall\nannlee\nannlee\nBadge pickup is open\n"));
	}

	@Test
	public void pagesShowTheirItemsOnceAfterPagingAwayAndBack() {
		BaseActivity tabs = news();
		StartTest.reattach(tabs);
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		// Paging 3, 0, 3 makes pages be dropped and built again.
		for (int i : new int[] { 3, 0, 3 }) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		until(() -> Start.texts(tabs).contains("The stage is ready") && Start.texts(tabs).contains("Setting up the Expo Hall"));
		pager.setCurrentItem(0, false);
		until(() -> Start.texts(tabs).contains("Doors open at 9"));
		String texts = Start.texts(tabs);
		// indexOf equal to lastIndexOf means the item appears exactly once.
		assertEquals(texts.indexOf("Venue map published"), texts.lastIndexOf("Venue map published"));
		assertTrue(texts.contains("Registration is open\nNov 3\n"));
	}
}
