import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one int per record store as a 4-byte big-endian record. For example, 1 is stored as 00 00
 * 00 01.
 */
public class RecordStoreHelper {
	/**
	 * Always overwrites record ID 1, so readInt must have seeded the store first. On a store
	 * without that record, setRecord throws a RecordStoreException, which is logged and dropped.
	 */
	public static final void writeInt(RecordStore recordStore, int theInt) {


		ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(bytesOutput);

		/* This is the information that we want to keep */
		try {
			dataOutput.writeInt(theInt);
			System.out.println("Write-in \u4ff7\u4ff2");
		} catch (IOException y) {
			//error getting data, show error
			System.out.println("Exception : Fail to Write");
		}

		byte[] bStuff = bytesOutput.toByteArray();
		try {
			//save data record
			recordStore.setRecord(1, bStuff, 0, bStuff.length);
			System.out.println(" save data ");
		} catch (RecordStoreException y) {
			//error with record store, show error
			System.out.println("Unable to save data " + y);
		}
	}

	public static final int readInt(RecordStore recordStore) {
		// A null store reads as 0.
		if (recordStore == null) {
			return 0;
		}
	  try {
		 // An empty store is seeded with a record holding 0, which becomes ID 1 in a new store,
		 // and 0 is returned.
		 if (recordStore.getNumRecords() == 0) {

			ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(bytesOutput);
			/* This is the information that we want to keep */
			try {
				 dataOutput.writeInt(0);
			} catch (IOException y) {
				//error getting data, show error
				System.out.println("Can't save data " + y);
			}
			byte[] bStuff = bytesOutput.toByteArray();
			//save data record
			recordStore.addRecord(bStuff, 0, bStuff.length);
			return 0;
		 }

		 // read the most recently added record
		 int currentRecord = recordStore.getNextRecordID();
		 if (currentRecord > 0) {
			currentRecord--;
		 }
		 byte[] data = recordStore.getRecord(currentRecord);
		 if (data != null) {
			ByteArrayInputStream bytesInput = new ByteArrayInputStream(data);
			return new DataInputStream(bytesInput).readInt();
		 }
		 return 0;
	  } catch (Exception e) {
			System.out.println("unable to load data " + e);
			return 0;
	  }
	}
}
