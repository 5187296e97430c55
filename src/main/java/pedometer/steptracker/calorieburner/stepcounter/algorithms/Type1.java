package pedometer.steptracker.calorieburner.stepcounter.algorithms;

public class Type1 {
    static private boolean loaded = false;
    static {
        // Error is caught as well as Exception, so a missing library still lets the class load.
        // Callers must check isLoaded() first, because native calls on an unloaded library throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("Type1");
            loaded = true;
        } catch (Exception e) {
        } catch (Error e) {
        }
    }
    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * 开始计步
     */
    public void startCounting(int startValueSteps) {
        // Every argument except the start count is fixed. The engine is started before the sensor
        // listener is prepared.
        doStart((int) 165, (float) 55, 3, 37, startValueSteps, 66);
        prepareListenerToCountSteps();
    }

    /**
     * 停止计步
     */
    public void stopCounting() {
        removeListenerToStopCountStep();
    }

    /**
     * 初始化计步引擎
     */
    public native void doStart(int USER_HEIGHT, float USER_WEIGHT, int GEAR, int UNIT_TYPE, int TODAY_SATEP_NUM, int USE_DEFINED_STEP_DI);

    /**
     * 准备接收计步传感器数据
     */
    protected native void prepareListenerToCountSteps();

    /**
     * 重新准备接收计步传感器数据
     */
    protected native void rePrepareListenerToCountSteps();

    /**
     * 停止计步
     */
    protected native void removeListenerToStopCountStep();

    /**
     * 获取计步引擎内部状态
     */
    public native int upInnerStatus();

    /**
     * 获取计步引擎的最新数据
     */
    public native float[] getUpdateData(int STEP_NUM, int TIME_COST, int DISTANCE);
}
