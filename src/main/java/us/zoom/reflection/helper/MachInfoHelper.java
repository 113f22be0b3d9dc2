/*
 * Collects memory and CPU figures for a process, mostly through Android's ActivityManager and
 * Debug APIs. getCmmMachInfo, getProcessMemUsage and getProcessSummaryCode first call
 * updateCmmMachInfo, which fetches that pid's Debug.MemoryInfo and passes it to CmmMachInfo's
 * build, and then read a value from CmmMachInfo.getInstance(). If no Context or ActivityManager is
 * available, the refresh is skipped and they read whatever the instance held before.
 * getProcessMemPercent builds on getProcessMemUsage and getTotalMemory. getMemoryInfoTest only
 * logs figures from Runtime, Debug, /proc/meminfo and ActivityManager, all at error level, and
 * returns nothing.
 */
package us.zoom.reflection.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Map;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZMContextUtil;
import us.zoom.libtools.utils.ZmDeviceUtils;
import us.zoom.reflection.model.CmmMachInfo;
import us.zoom.video_sdk.n0;

public class MachInfoHelper {
    private static final String TAG = "MachInfoHelper";

    @Deprecated
    private static long getCpuFreqAvg() {
        return ZmDeviceUtils.getCpuFreqAvg();
    }

    /**
     * Scans /proc/cpuinfo line by line and returns the first whole line containing info as a
     * substring, such as the first processor line for info "processor"; returns an empty string
     * when no line matches or reading fails.
     */
    @NonNull
    private static String getCPUInfo(@NonNull String info) {
        String retStr = "";
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains(info)) {
                    retStr = line;
                    break;
                }
            }
        } catch (Exception e) {
            ZMLog.e(TAG, "getCPUInfo: Exception " + e);
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, so the FileReader is
            // closed directly only when the BufferedReader was never created.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                } else if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return retStr;
    }

    /**
     * Refreshes from pid's memory info and returns what getInstance gives afterwards; if the
     * refresh was skipped, earlier values come back.
     */
    @NonNull
    public static CmmMachInfo getCmmMachInfo(int cpuFreq, int pid) {
        updateCmmMachInfo(pid);
        return CmmMachInfo.getInstance();
    }

    public static long getTotalMemory() {
        return ZmDeviceUtils.getTotalMemorySizeInKB();
    }

    public static float getProcessMemPercent() {
        long totalMem = getTotalMemory();
        // A non-positive total would make the ratio meaningless or divide by zero, so 0 is
        // returned instead.
        if (totalMem <= 0) {
            return 0;
        }
        long processMem = getProcessMemUsage(android.os.Process.myPid());
        // Float arithmetic keeps the fraction: a usage of 200000 against a total of 4000000 gives
        // 0.05, times 100 is 5.0.
        float mem = processMem * 1.0f;
        return mem / totalMem * 100.0f;
    }

    public static long getProcessMemUsage(int pid) {
        // The PSS is read from CmmMachInfo after refreshing it for pid; when the refresh is
        // skipped, a value from an earlier refresh is returned.
        updateCmmMachInfo(pid);
        return CmmMachInfo.getInstance().getTotalPss();
    }

    public static double getProcessCpuUsage(int pid) {
        int[] pids = new int[]{pid};
        // The pid goes in as a one-element array to n0.a().a first, and only then is the per-pid
        // value read back with n0.a().a(pid); the result is returned as is.
        n0.a().a(pids);
        return n0.a().a(pid);
    }

    public static void getMemoryInfoTest() {
        // The Runtime, Debug native and /proc/meminfo dumps need no Context, so they run before
        // the Context and ActivityManager checks that can end the method early.
        getMemoryInfoByRuntime();
        getMemoryInfoByDebugNative();
        getMemoryInfoByProMeminfoFile();
        Context context = ZMContextUtil.getContext();
        if (context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        getMemoryInfoByActivityManager(am);
        getMemoryInfoByDebug(am);
        // The CPU frequency and CPU usage line is logged only when both checks above pass.
        int cpuFreq = ZmDeviceUtils.getCPUKernelFrequency(0, 0);
        int pid = android.os.Process.myPid();
        double processCpuUsage = getProcessCpuUsage(pid);
        ZMLog.e(TAG, "cpuFreq: %d, processCpuUsage=%.2f", cpuFreq, processCpuUsage);
    }

    private static void getMemoryInfoByActivityManager(@NonNull ActivityManager am) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        long totalMem = memoryInfo.totalMem;
        long availMem = memoryInfo.availMem;
        boolean lowMemory = memoryInfo.lowMemory;
        long threshold = memoryInfo.threshold;
        // useMem is derived as totalMem minus availMem, e.g. 4000000 minus 1500000 logs 2500000.
        ZMLog.e(TAG, "getMemoryInfoByActivityManager: %s\n",
                ("totalMem=" + totalMem) +
                        ", availMem=" + availMem +
                        ", useMem=" + (totalMem - availMem) +
                        ", lowMemory=" + lowMemory +
                        ", threshold=" + threshold);
    }

    private static void getMemoryInfoByDebug(@NonNull ActivityManager am) {
        Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        // One pid was requested, so exactly one non-null entry is expected; any other shape skips
        // all logging here.
        if (memInfo != null && memInfo.length == 1 && memInfo[0] != null) {
            Debug.MemoryInfo memoryInfo = memInfo[0];
            // Building this text also passes memoryInfo to CmmMachInfo's build, the same call
            // updateCmmMachInfo makes, so this logging feeds the instance that the getters read.
            ZMLog.e(TAG,
                    "getMemoryInfoByDebug: %s\n",
                    ("=========== Debug.MemoryInfo start ===========\n" +
                            "Mem: " +
                            "PSS=" + memoryInfo.getTotalPss() +
                            ", SharedDirty=" + memoryInfo.getTotalSharedDirty() +
                            ", PrivateDirty=" + memoryInfo.getTotalPrivateDirty() +
                            "\n") +
                            ("Dalvik:[" +
                                    memoryInfo.dalvikPss +
                                    ", " + memoryInfo.dalvikSharedDirty +
                                    ", " + memoryInfo.dalvikPrivateDirty +
                                    "]" +
                                    "\n") +
                            ("Native:[" +
                                    memoryInfo.nativePss +
                                    ", " + memoryInfo.nativeSharedDirty +
                                    ", " + memoryInfo.nativePrivateDirty +
                                    "]" +
                                    "\n") +
                            ("Other:[" +
                                    memoryInfo.otherPss +
                                    ", " + memoryInfo.otherSharedDirty +
                                    ", " + memoryInfo.otherPrivateDirty +
                                    "]" +
                                    "\n") +
                            CmmMachInfo.getInstance().build(memoryInfo).toString()
                            + "=========== Debug.MemoryInfo end ===========\n");

            // Each memory statistic is logged as its own key and value line.
            Map<String, String> map = memoryInfo.getMemoryStats();
            for (String key : map.keySet()) {
                ZMLog.e(TAG, "getMemoryInfoByDebug: memoryStats key=%s, value=%s", key, map.get(key));
            }
        }
    }

    private static void getMemoryInfoByDebugNative() {
        long nativeHeap = Debug.getNativeHeapSize();
        long nativeFree = Debug.getNativeHeapFreeSize();
        long nativeAlloc = Debug.getNativeHeapAllocatedSize();
        long pss = Debug.getPss();
        ZMLog.e(TAG, "getMemoryInfoByDebugNative: %s\n",
                ("nativeHeap=" + nativeHeap) +
                        ", nativeFree=" + nativeFree +
                        ", nativeAlloc=" + nativeAlloc +
                        ", Pss=" + pss);
        Map<String, String> map = Debug.getRuntimeStats();
        // A null runtime statistics map skips the per-key logging.
        if (null != map) {
            for (String key : map.keySet()) {
                ZMLog.e(TAG, "getMemoryInfoByDebugNative: getRuntimeStats key=%s, value=%s", key, map.get(key));
            }
        }
    }

    private static void getMemoryInfoByProMeminfoFile() {
        // Try-with-resources closes the BufferedReader and then the FileReader even when a read
        // throws; each line of /proc/meminfo is logged unchanged.
        try (FileReader fr = new FileReader("/proc/meminfo");
             BufferedReader br = new BufferedReader(fr);) {
            String line = null;
            while ((line = br.readLine()) != null) {
                ZMLog.e(TAG, "getMemoryInfoByProMeminfoFile: %s", line);
            }
        } catch (Exception e) {
            ZMLog.e(TAG, "getMemoryInfoByProMeminfoFile: Exception " + e);
        }
    }

    private static void getMemoryInfoByRuntime() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        int availableProcessors = Runtime.getRuntime().availableProcessors();

        // Runtime reports bytes; allocatedMemory is totalMemory minus freeMemory, so 64 MB total
        // with 16 MB free logs 48 MB, while maxMemory is the heap ceiling rather than the current
        // size.
        ZMLog.e(TAG, "getMemoryInfoByRuntime: %s\n",
                ("maxMemory=" + maxMemory) +
                        ", totalMemory=" + totalMemory +
                        ", freeMemory=" + freeMemory +
                        ", allocatedMemory=" + (totalMemory - freeMemory) +
                        ", availableProcessors=" + availableProcessors);
    }

    /**
     * Leaves CmmMachInfo untouched when there is no Context, no ActivityManager, or not exactly
     * one non-null MemoryInfo for pid.
     */
    private static void updateCmmMachInfo(int pid) {
        Context context = ZMContextUtil.getContext();
        if (context == null) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memInfo != null && memInfo.length == 1 && memInfo[0] != null) {
            CmmMachInfo.getInstance().build(memInfo[0]);
        }
    }

    /**
     * The summary code reflects pid only if the refresh just before it succeeded; otherwise it is
     * whatever the instance held from an earlier refresh.
     */
    public static long getProcessSummaryCode(int pid) {
        updateCmmMachInfo(pid);
        return CmmMachInfo.getInstance().getSummaryCode();
    }
}
