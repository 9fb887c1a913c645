/*
 * Plays a stage with the chase autoplayer. A hit from a projectile while holding nothing leaves
 * the caught count at 0. After catching two or more items, a hit lowers the count by exactly 2 and
 * leaves at least one active item marked thrown.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest {
	/**
	 * Caught count from the poll before the hit, as recorded by hit.
	 */
	static int before;
	static int caught;

	@Test
	public void itemsAreCaughtAndAHitKnocksUpToTwoLoose() throws Exception {
		Phone.start();
		Phone.startStage();
		Phone.chase(false, RulesTest::hit);
		assertEquals("nothing below zero", 0, Phone.getInt("caught"));

		Phone.chase(true, () -> Phone.getInt("caught") > 0);
		assertEquals("one item caught", 1, Phone.getInt("caught"));
		Phone.chase(true, () -> Phone.getInt("caught") >= 2);
		// Seeding caught here makes the first hit poll's before value the count after the catches.
		caught = Phone.getInt("caught");
		Phone.chase(false, RulesTest::hit);
		assertEquals(before - 2, Phone.getInt("caught"));
		assertTrue("knocked loose", thrownItems() > 0);
	}

	/**
	 * Called on every chase poll, so caught and before always hold the last two readings; when
	 * animState reaches 2, before is the count just before the hit.
	 */
	static boolean hit() throws Exception {
		before = caught;
		caught = Phone.getInt("caught");
		return Phone.getInt("animState") == 2;
	}

	/**
	 * Counts the four item slots that are both active and thrown.
	 */
	static int thrownItems() throws Exception {
		int count = 0;
		for (int i = 0; i < 4; i++) {
			if (((boolean[]) Phone.get("itemActive"))[i] && ((boolean[]) Phone.get("itemThrown"))[i]) {
				count++;
			}
		}
		return count;
	}
}
