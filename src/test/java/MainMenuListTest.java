/*
 * Checks that continue mode adds a Continue row at the top, so index 2 opens Settings in the
 * default menu but the level select list once Continue is listed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuListTest extends WithMidlet {
	@Test
	public void continueModeShiftsEveryItemByOne() {
		MainMenuList menu = new MainMenuList(midlet, "Menu");
		menu.populate(MainMenuList.MODE_DEFAULT);
		assertEquals(6, menu.size());
		Phone.choose(menu, 2);
		Phone.waitFor(midlet, Settings.class);

		menu = new MainMenuList(midlet, "Menu");
		menu.populate(MainMenuList.MODE_WITH_CONTINUE);
		assertEquals(7, menu.size());
		assertEquals("Continue", menu.getString(0));
		Phone.choose(menu, 2);
		Phone.waitFor(midlet, LevelSelectList.class);
	}
}
