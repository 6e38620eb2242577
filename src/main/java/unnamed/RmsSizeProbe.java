/*
 * Measures the largest RMS record size through MaxSizeProbe, stores it in
 * screenConfig.maxRecordSizeKb and logs the free-memory drop and the result.
 */
package unnamed;

final class RmsSizeProbe implements Runnable {

	private final HttpTaskHandler owner;

	RmsSizeProbe(HttpTaskHandler owner) {
		this.owner = owner;
	}

	public final void run() {
		long startMem = AppCanvas.sampleFreeMemory();
		HttpTaskHandler.getAppContext(this.owner).screenConfig.maxRecordSizeKb = MaxSizeProbe.probeMaxRecordSize();
		AppLogger.log(6,"INFOR","获取RMS单条记录最大值消耗内存大小:" + (startMem - AppCanvas.sampleFreeMemory()));
		AppLogger.log(6,"INFOR","RMS单条记录最大值（K）：" + (HttpTaskHandler.getAppContext(this.owner).screenConfig.maxRecordSizeKb));
		// Only a result other than -1 sets rmsFlag to 1 and saves screenConfig.
		if (HttpTaskHandler.getAppContext(this.owner).screenConfig.maxRecordSizeKb != -1) {
			HttpTaskHandler.getAppContext(this.owner).screenConfig.rmsFlag = 1;
			HttpTaskHandler.getAppContext(this.owner).storage.saveUser(HttpTaskHandler.getAppContext(this.owner).screenConfig);
		}
	}
}
