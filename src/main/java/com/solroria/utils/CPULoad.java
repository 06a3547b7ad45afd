/*
 * Immutable record of one CPU's load between two sample times, set once in a constructor.
 * usedPercent, systemPercent and deltaTotal are public, while the CPU number and sample times are
 * readable only through toString.
 */
package com.solroria.utils;

/**
 * Wrapper for Java types to easier use this library with native C-code.
 */
public class CPULoad {
	private final short cpuNumber;
	private final long fromSampleTimeUs;
	private final long toSampleTimeUs;
	private final long deltaSampleTimeUs;//RealTime between to samples
	public final int usedPercent;
	public final int systemPercent;
	public final long deltaTotal;

	/**
	 * Creates the Object from values calculated in native code.
	 */
	public CPULoad(final short cpuNumber,
			final long fromSampleTimeUs,
			final long toSampleTimeUs,
			final long deltaSampleTimeUs,
			final int usedPercent,
			final int systemPercent,
			final long deltaTotal) {
		this.cpuNumber = cpuNumber;
		this.fromSampleTimeUs = fromSampleTimeUs;
		this.toSampleTimeUs = toSampleTimeUs;
		this.deltaSampleTimeUs = deltaSampleTimeUs;
		this.usedPercent = usedPercent;
		this.systemPercent = systemPercent;
		this.deltaTotal = deltaTotal;
	}

	/**
	 * Create a 0 Object.
	 */
	public CPULoad() {
		// The no-argument form sets every field to zero except the CPU number, which is -1.
		this.cpuNumber = -1;
		this.fromSampleTimeUs = 0;
		this.toSampleTimeUs = 0;
		this.deltaSampleTimeUs = 0;
		this.usedPercent = 0;
		this.systemPercent = 0;
		this.deltaTotal = 0;
	}

	@Override
	public String toString() {
		// Lists all seven fields in declaration order, private ones included.
		return "CPULoad{"
				+ "cpuNumber=" + cpuNumber
				+ ", fromSampleTimeUs=" + fromSampleTimeUs
				+ ", toSampleTimeUs=" + toSampleTimeUs
				+ ", deltaSampleTimeUs=" + deltaSampleTimeUs
				+ ", usedPercent=" + usedPercent
				+ ", systemPercent=" + systemPercent
				+ ", deltaTotal=" + deltaTotal
				+ '}';
	}
}
