/*
 * Checks the launcher's two ways out: picking a category row starts the category screen with that
 * category's number, and the search button starts the search screen with the typed word. No
 * request result is awaited; the assertions read only the list adapter and the intents the
 * activity records. setUp and tearDown still restart and stop the store server around the test.
 */
package ir.melvono.playstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void launcherListsCategoriesAndOpensCategoryAndSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((SampleListFragment) main.getSupportFragmentManager().findFragmentById(R.id.category_list)).getListView();
		// The list has 45 rows, so index 44 is the last one.
		assertEquals(45, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(44, null, list).findViewById(R.id.row_title);
		assertEquals("  سایر  ", title.getText().toString());

		// Position 3 arrives as category 5, so list positions are not category numbers; this pins
		// an offset of two.
		list.performItemClick(null, 3, 3);
		Intent category = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivityforcategory.class.getName(), category.getComponent().getClassName());
		assertEquals(5, category.getIntExtra("category", 0));

		((EditText) main.findViewById(R.id.edtsearch)).setText("دیکشنری");
		main.findViewById(R.id.searchbtn).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchAPK.class.getName(), search.getComponent().getClassName());
		assertEquals("دیکشنری", search.getStringExtra("word"));
	}
}
