/*
 * Measures, in KB, the largest single record the record store accepts, by binary search on a
 * throwaway store that is deleted afterwards. It returns -1 when free memory is too low for the
 * 100 KB test buffer, and 0 when the store cannot be opened.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MaxSizeProbe {
	RecordStore recordStore;

	public static int probeMaxRecordSize() {
		String startTime = TimeUtils.currentTimestamp();
		RecordStore store = null;
		String storeName = "rms_record_maxSize";
		int upperBound = 100;
		int lowerBound = 0;

		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		if (store != null) {
			long freeMem = Runtime.getRuntime().freeMemory();
			// 112640 bytes is 110 KB, which covers the 102400-byte buffer (upperBound << 10).
			if (freeMem > 112640L) {
				byte[] data = new byte[upperBound << 10];

				for (int i = 0; i < upperBound << 10; i++) {
					data[i] = 1;
				}

				// binary search for the largest record size (in KB) the store accepts
				while (Math.abs(upperBound - lowerBound) > 1) {
					// Example with a 30 KB limit: 50 is full, 25 fits, 37 and 31 are full, and 28,
					// 29 and 30 fit. The bounds are then 30 and 31, which differ by 1, so 30 is
					// returned.
					int mid = (lowerBound + upperBound) / 2;

					AppLogger.log(6, "INFOR", "getByteArray前free内存大小:"
							+ Runtime.getRuntime().freeMemory());

					AppLogger.log(6, "INFOR", "getByteArray后free内存大小:"
							+ Runtime.getRuntime().freeMemory());

					boolean isOverflow = false;
					int recordId = -1;

					try {
						AppLogger.log(6, "INFOR", "addRecord前free内存大小:"
								+ Runtime.getRuntime().freeMemory());
						recordId = store.addRecord(data, 0, mid << 10);
						AppLogger.log(6, "INFOR", "addRecord后free内存大小:"
								+ Runtime.getRuntime().freeMemory());
					} catch (RecordStoreFullException e) {
						// Only a full store moves the upper bound down; any other
						// RecordStoreException leaves isOverflow false, so the lower bound moves
						// up.
						isOverflow = true;
					} catch (RecordStoreException e) {
						e.printStackTrace();
					}

					if (isOverflow) {
						upperBound = mid;
					} else {
						lowerBound = mid;
					}

					// Each probe record is deleted so the next attempt starts with the same free
					// space.
					if (recordId >= 0) {
						try {
							store.deleteRecord(recordId);
						} catch (RecordStoreException e) {
							e.printStackTrace();
						}
					}

					AppLogger.log(6, "INFOR", "data = null后free内存大小:"
							+ Runtime.getRuntime().freeMemory());
				}

				AppLogger.log(6, "INFOR",
						"while (Math.abs(max - min) > 1)后free内存大小:"
								+ Runtime.getRuntime().freeMemory());

				try {
					store.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			} else {
				try {
					store.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				lowerBound = -1;
			}
		}

		// Runs whether or not the store opened; a missing store is ignored.
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}

		AppLogger.log(6, "INFOR", "运行函数rms_record_maxSize花费的时间（秒）:"
				+ TimeUtils.timeDifference(startTime, TimeUtils.currentTimestamp()));

		return lowerBound;
	}
}
