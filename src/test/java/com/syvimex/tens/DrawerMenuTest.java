/*
 * Robolectric tests of Home's navigation: the logo bar's buttons open and close the left and right
 * drawers, drawer items open fragments into the drawer layout or start activities, the ear diagram
 * activity pages and zooms, and back must be pressed twice to leave. Helpers press the buttons,
 * click list items by position, build multi-pointer touch events and run the main looper after
 * each action so posted work has taken effect.
 */
package com.syvimex.tens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

	private Home start() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	// The logo bar's buttons, as the user presses them.
	private void press(Home home, int id) {
		// The buttons live in the action bar's custom view, not in the content layout.
		home.getActionBar().getCustomView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Fragment shown(Home home) {
		// Fragment commits are asynchronous, so they are run before the fragment in the drawer
		// layout is looked up.
		home.getFragmentManager().executePendingTransactions();
		return home.getFragmentManager().findFragmentById(R.id.drawer_layout);
	}

	private void clickGroup(Home home, int group) {
		// Position and id are both the group index.
		home.drawerLeft.performItemClick(null, group, group);
		ShadowLooper.idleMainLooper();
	}

	private void clickChild(Home home, int group, int child) {
		ExpandableListView list = home.drawerRight;
		// A child has a flat position only while its group is expanded; the packed position is
		// turned into that flat index.
		list.expandGroup(group);
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, pos, child);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * xy holds x then y for each pointer, so the pointer count is half its length; pointers get
	 * ids 0, 1 and so on.
	 */
	private MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void leftDrawerGroupsOpenWhatTheyName() {
		Home home = start();
		press(home, R.id.infobutton);
		assertTrue(home.drawerLayout.isDrawerOpen(Gravity.START));
		press(home, R.id.infobutton);
		assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));
		assertNull(shown(home));

		// TENS menu: a swipe swaps its pages; the button goes back.
		press(home, R.id.infobutton);
		clickGroup(home, 0);
		assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));
		TensMenuFragment menu = (TensMenuFragment) shown(home);
		View root = menu.getView();
		// A 250 px leftward swipe on the menu's root switches it to its second page.
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 100));
		assertEquals(View.VISIBLE, menu.page2.getVisibility());
		assertEquals(View.INVISIBLE, menu.page1.getVisibility());
		// While the menu is shown the button closes it instead of opening the drawer.
		press(home, R.id.infobutton);
		assertNull(shown(home));
		assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));

		// recordLimited is passed on as the bIsUserTimmeCharge extra.
		home.recordLimited = true;
		clickGroup(home, 1);
		Intent used = shadowOf(home).getNextStartedActivity();
		assertEquals(used_times.class.getName(), used.getComponent().getClassName());
		assertTrue(used.getBooleanExtra("bIsUserTimmeCharge", false));

		clickGroup(home, 2);
		// With no app resolving a plain-text send, nothing starts; once one is registered, the
		// chooser wraps a send aimed at that package and carrying the app link.
		assertNull(shadowOf(home).getNextStartedActivity());
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		clickGroup(home, 2);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.AppPlayLink)));

		clickGroup(home, 3);
		// The about popup shows the expected version text, opens webLink and closes on its OK
		// button.
		PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(about.isShowing());
		View popup = about.getContentView();
		assertTrue(((TextView) popup.findViewById(R.id.tvMsg)).getText().toString().contains("1.0"));
		popup.findViewById(R.id.tvWebLink).performClick();
		assertEquals(home.getString(R.string.webLink), shadowOf(home).getNextStartedActivity().getDataString());
		popup.findViewById(R.id.btnOk).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void rightDrawerShowsTheChildsPoints() {
		Home home = start();
		press(home, R.id.apbutton);
		assertTrue(home.drawerLayout.isDrawerOpen(Gravity.END));
		// Group 0, child 3 opens an acupoint page titled from labelTable[0][3] with 6 views on its
		// diagram.
		clickChild(home, 0, 3);
		assertFalse(home.drawerLayout.isDrawerOpen(Gravity.END));
		Fragment f = shown(home);
		assertTrue(f instanceof EarAcupointFragment);
		assertEquals(Home.labelTable[0][3], ((TextView) f.getView().findViewById(R.id.title_tv)).getText().toString());
		assertEquals(6, ((ViewGroup) f.getView().findViewById(R.id.eardiagram)).getChildCount());
		// a picture of the page's last point that another screen shows: closing the page leaves it whole
		BitmapDrawable elbow = (BitmapDrawable) home.getDrawable(R.drawable.c_zhou_elbow);
		press(home, R.id.apbutton);
		assertNull(shown(home));
		// The drawable stays usable after the page is closed.
		assertFalse(elbow.getBitmap().isRecycled());

		press(home, R.id.apbutton);
		clickChild(home, 1, 5);
		// Opening group 1 collapses group 0; its child 5 opens an organ page with 12 views.
		assertFalse(home.drawerRight.isGroupExpanded(0));
		f = shown(home);
		assertTrue(f instanceof EarOrganFragment);
		assertEquals(12, ((ViewGroup) f.getView().findViewById(R.id.eardiagram)).getChildCount());
	}

	@Test
	public void earDiagramPagesAndZooms() {
		Home home = start();
		shadowOf(home).clickMenuItem(R.id.action_ap);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The ear diagram menu item starts EarShowActivity with ID 1.
		assertEquals(1, intent.getIntExtra("ID", -1));
		EarShowActivity show = Robolectric.buildActivity(EarShowActivity.class, intent).setup().get();
		assertEquals(home.getString(R.string.title_ap_show), show.getActionBar().getTitle());
		shadowOf(show).clickMenuItem(R.id.leftarrow);
		assertEquals(home.getString(R.string.title_menu_show), show.getActionBar().getTitle());
		// One more left press and then a right press end on the menu title again.
		shadowOf(show).clickMenuItem(R.id.leftarrow);
		shadowOf(show).clickMenuItem(R.id.rightarrow);
		assertEquals(home.getString(R.string.title_menu_show), show.getActionBar().getTitle());

		ImageView image = (ImageView) show.findViewById(R.id.imageView1);
		Matrix before = new Matrix(image.getImageMatrix());
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// A one-finger drag of 30 px down moves the image by 30 in y.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 130));
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		float[] b = new float[9];
		before.getValues(b);
		assertEquals(b[Matrix.MTRANS_Y] + 30, v[Matrix.MTRANS_Y], 0.01);
		// The second pointer's index goes into the action bits; the fingers start 100 px apart.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		// Moving them to 200 px apart doubles the x scale.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		image.getImageMatrix().getValues(v);
		assertEquals(b[Matrix.MSCALE_X] * 2, v[Matrix.MSCALE_X], 0.01);
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		Home home = start();
		home.onBackPressed();
		// The first back only shows the quit note and sets backPressed.
		assertEquals(home.getString(R.string.QuitNote), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// Waits up to 4 seconds for backPressed to clear; after that, one back again only warns,
		// and a second back in a row finishes.
		for (int n = 0; n < 80 && home.backPressed; n++) Thread.sleep(50);
		assertFalse(home.backPressed);
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
