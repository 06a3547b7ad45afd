package com.solroria.utils;

public class ProcFS {
	/**
	 * 0 means closed; the handle is freed only once because close zeroes it.
	 */
	private long nativeHandle;

	static {
		// Must load before any native method in this class is called.
		System.loadLibrary("usagetimelines");
	}

	public ProcFS() {
		nativeHandle = nativeOpenProcFS();
	}

	private synchronized boolean isOpen() {
		return nativeHandle != 0;
	}

	/**
	 * Synchronized with getCPULoad, so the handle cannot be freed while a native read is using it.
	 */
	private synchronized void close() {
		if (isOpen()) {
			nativeCloseProcFS(nativeHandle);
			nativeHandle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	//******************************************
	//	native stuff
	//******************************************
	private native long nativeOpenProcFS();

	private native void nativeCloseProcFS(long handle);

	private native int nativeGetCPULoad(long handle, CPULoad[] cpuLoad);

	/**
	 * @return CPU Memory-Pagesize in bytes
	 */
	public native static long getPageSize();

	//******************************************
	//	public functions
	//******************************************

	/**
	 * Lets the native code fill the given table with CPU loads.
	 *
	 * @param cpuUsageTableRef Reference to the Table to write data into
	 * @return The result of the native call, 0 if the native handle is not open
	 */
	public final synchronized int getCPULoad(final CPULoad[] cpuUsageTableRef) {
		if (!isOpen()) {
			return 0;
		}
		return nativeGetCPULoad(nativeHandle, cpuUsageTableRef);
	}
}
