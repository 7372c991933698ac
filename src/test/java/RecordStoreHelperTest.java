/*
 * Checks that reading an empty store gives zero and adds one record, that writes replace that
 * record instead of adding more, and that a null store reads as zero.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordStoreHelperTest extends WithMidlet {
	@Test
	public void anEmptyStoreIsSeededWithZero() throws Exception {
		RecordStore store = RecordStore.openRecordStore("seeded", true);
		assertEquals(0, RecordStoreHelper.readInt(store));
		assertEquals(1, store.getNumRecords());
		assertEquals(0, RecordStoreHelper.readInt(store));
		assertEquals(0, RecordStoreHelper.readInt(null));
	}

	@Test
	public void whatIsWrittenIsReadBack() throws Exception {
		RecordStore store = RecordStore.openRecordStore("written", true);
		// Reads once first, so the store already holds its seeded record when writeInt is called.
		RecordStoreHelper.readInt(store);
		RecordStoreHelper.writeInt(store, 1);
		assertEquals(1, RecordStoreHelper.readInt(store));
		RecordStoreHelper.writeInt(store, 0);
		assertEquals(0, RecordStoreHelper.readInt(store));
		assertEquals(1, store.getNumRecords());
	}
}
