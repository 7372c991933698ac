import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests that share one running instance of the MIDlet.
 */
abstract class WithMidlet {
	/**
	 * Shared by every test of a class, started once before them and exited after.
	 */
	static Makaimura midlet;

	@BeforeClass
	public static void startPhone() {
		midlet = Phone.start();
	}

	@AfterClass
	public static void exitPhone() {
		midlet.exitApp();
	}
}
