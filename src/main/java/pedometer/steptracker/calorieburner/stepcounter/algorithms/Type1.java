package pedometer.steptracker.calorieburner.stepcounter.algorithms;

public class Type1 {
    static private boolean loaded = false;
    static {
        // Error is caught as well as Exception, so a failed load still lets the class load.
        // Callers check isLoaded() first.
        try {
            // libType1 can't be had: its Java replacement, Type1Library (stubs/), does its work.
            Type1Library.load();
            loaded = true;
        } catch (Exception e) {
        } catch (Error e) {
        }
    }
    private final Type1Library library = new Type1Library();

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
    public void doStart(int USER_HEIGHT, float USER_WEIGHT, int GEAR, int UNIT_TYPE, int TODAY_SATEP_NUM, int USE_DEFINED_STEP_DI) {
        library.doStart(USER_HEIGHT, USER_WEIGHT, GEAR, UNIT_TYPE, TODAY_SATEP_NUM, USE_DEFINED_STEP_DI);
    }

    /**
     * 准备接收计步传感器数据
     */
    protected void prepareListenerToCountSteps() {
        library.prepareListener();
    }

    /**
     * 重新准备接收计步传感器数据
     */
    protected void rePrepareListenerToCountSteps() {
        library.removeListener();
        library.prepareListener();
    }

    /**
     * 停止计步
     */
    protected void removeListenerToStopCountStep() {
        library.removeListener();
    }

    /**
     * 获取计步引擎内部状态
     */
    public int upInnerStatus() {
        return library.innerStatus();
    }

    /**
     * 获取计步引擎的最新数据
     */
    public float[] getUpdateData(int STEP_NUM, int TIME_COST, int DISTANCE) {
        return library.updateData();
    }
}
