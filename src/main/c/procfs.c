/*
 * Native part of com.solroria.utils.ProcFS: CPU load from /proc/stat and the page size.
 *
 * A handle holds the counters of each CPU as read by its previous call, so that each call gives the
 * load since the one before. A handle's first call compares with zero counters: the load since boot.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>
#include <unistd.h>

typedef struct {
	unsigned long long total;  /* all ticks */
	unsigned long long idle;   /* idle + iowait */
	unsigned long long system; /* system + irq + softirq */
	long long timeUs;          /* when they were read */
} Sample;

typedef struct {
	Sample *samples; /* slot 0: all CPUs, slot i: CPU i-1 */
	int count;
} ProcFS;

static long long nowUs(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long) ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

static jint percent(unsigned long long part, unsigned long long total) {
	if (total == 0)
		return 0;
	if (part > total)
		part = total;
	return (jint) ((part * 100 + total / 2) / total);
}

JNIEXPORT jlong JNICALL Java_com_solroria_utils_ProcFS_nativeOpenProcFS(JNIEnv *env, jobject self) {
	return (jlong) (intptr_t) calloc(1, sizeof(ProcFS));
}

JNIEXPORT void JNICALL Java_com_solroria_utils_ProcFS_nativeCloseProcFS(JNIEnv *env, jobject self, jlong handle) {
	ProcFS *procFs = (ProcFS *) (intptr_t) handle;
	if (procFs != NULL) {
		free(procFs->samples);
		free(procFs);
	}
}

JNIEXPORT jint JNICALL Java_com_solroria_utils_ProcFS_nativeGetCPULoad(JNIEnv *env, jobject self, jlong handle, jobjectArray table) {
	ProcFS *procFs = (ProcFS *) (intptr_t) handle;
	jsize slots = table == NULL ? 0 : (*env)->GetArrayLength(env, table);
	if (procFs == NULL || slots <= 0)
		return 0;
	if (procFs->count < slots) {
		Sample *grown = realloc(procFs->samples, slots * sizeof(Sample));
		if (grown == NULL)
			return 0;
		memset(grown + procFs->count, 0, (slots - procFs->count) * sizeof(Sample));
		procFs->samples = grown;
		procFs->count = slots;
	}
	jclass cpuLoadClass = (*env)->FindClass(env, "com/solroria/utils/CPULoad");
	if (cpuLoadClass == NULL)
		return 0;
	jmethodID constructor = (*env)->GetMethodID(env, cpuLoadClass, "<init>", "(SJJJIIJ)V");
	if (constructor == NULL)
		return 0;
	FILE *file = fopen("/proc/stat", "r");
	if (file == NULL)
		return 0;

	long long timeUs = nowUs();
	jint filled = 0;
	char line[512];
	while (fgets(line, sizeof(line), file) != NULL) {
		if (strncmp(line, "cpu", 3) != 0)
			continue;
		int slot;
		const char *values;
		if (line[3] == ' ') {
			slot = 0;
			values = line + 3;
		} else {
			char *end;
			slot = (int) strtol(line + 3, &end, 10) + 1;
			values = end;
		}
		unsigned long long user = 0, nice = 0, system = 0, idle = 0, iowait = 0, irq = 0, softirq = 0, steal = 0;
		if (slot < 0 || slot >= slots
				|| sscanf(values, "%llu %llu %llu %llu %llu %llu %llu %llu", &user, &nice, &system, &idle, &iowait, &irq, &softirq, &steal) < 4)
			continue;

		Sample current;
		current.total = user + nice + system + idle + iowait + irq + softirq + steal;
		current.idle = idle + iowait;
		current.system = system + irq + softirq;
		current.timeUs = timeUs;
		Sample *previous = &procFs->samples[slot];
		unsigned long long deltaTotal = current.total > previous->total ? current.total - previous->total : 0;
		unsigned long long deltaIdle = current.idle > previous->idle ? current.idle - previous->idle : 0;
		unsigned long long deltaSystem = current.system > previous->system ? current.system - previous->system : 0;
		unsigned long long deltaBusy = deltaTotal > deltaIdle ? deltaTotal - deltaIdle : 0;

		jobject load = (*env)->NewObject(env, cpuLoadClass, constructor, (jshort) (slot - 1),
				(jlong) previous->timeUs, (jlong) timeUs, (jlong) (timeUs - previous->timeUs),
				percent(deltaBusy, deltaTotal), percent(deltaSystem, deltaTotal), (jlong) deltaTotal);
		if (load == NULL)
			break;
		(*env)->SetObjectArrayElement(env, table, slot, load);
		(*env)->DeleteLocalRef(env, load);
		*previous = current;
		filled++;
	}
	fclose(file);
	return filled;
}

JNIEXPORT jlong JNICALL Java_com_solroria_utils_ProcFS_getPageSize(JNIEnv *env, jclass clazz) {
	return (jlong) sysconf(_SC_PAGESIZE);
}
