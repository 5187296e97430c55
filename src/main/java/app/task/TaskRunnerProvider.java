/*
 * Supplies TaskRunner instances. The provider keeps four a_2 values for the executor, scheduler,
 * store and config. Each get() call reads all four and passes them to createRunner, so every call
 * builds a new TaskRunner from the values current at that moment.
 */
package app.task;

import java.util.concurrent.Executor;

import app.config.TaskConfig;
import app.scheduler.TaskScheduler;
import mc.a_2;

public final class TaskRunnerProvider implements v5.b_2<TaskRunner> {
    private final a_2<Executor> executor;
    private final a_2<TaskConfig> config;
    private final a_2<TaskScheduler> scheduler;
    private final a_2<TaskStore> store;

    /**
     * Arguments arrive in executor, scheduler, store, config order, which differs from the field
     * order; create and createRunner take the same order.
     */
    public TaskRunnerProvider(a_2<Executor> executor, a_2<TaskScheduler> scheduler, a_2<TaskStore> store, a_2<TaskConfig> config) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.store = store;
        this.config = config;
    }

    public static TaskRunnerProvider create(a_2<Executor> executor, a_2<TaskScheduler> scheduler, a_2<TaskStore> store, a_2<TaskConfig> config) {
        return new TaskRunnerProvider(executor, scheduler, store, config);
    }

    public static TaskRunner createRunner(Executor executor, TaskScheduler scheduler, TaskStore store, TaskConfig config) {
        return new TaskRunner(executor, scheduler, store, config);
    }

    @Override
    public TaskRunner get() {
        return createRunner(this.executor.get(), this.scheduler.get(), this.store.get(), this.config.get());
    }
}
