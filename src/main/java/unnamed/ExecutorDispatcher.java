/*
 * Plays one of six roles, chosen by the constructor and kept in mode. Modes 0 to 3 wrap a listener
 * and, on dispatch(TaskResult), hand matching results to the executor as tagged runnables. Mode 4
 * joins a TaskContinuation (kept in lock) with a CompletableTask, and mode 5 wraps only the
 * executor for dispatch(ExecutionContext, Runnable). onComplete, onValue and onError pass straight
 * to target cast as CompletableTask, which is the type the mode-4 constructor takes.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorDispatcher implements TaskCallback, SuccessListener, FailureListener, OnCanceledListener, TaskDispatcher {
  public final byte mode;
  public final Executor executor;
  public final Object target;
  public final Object lock;

  /** A coroutine dispatcher over the executor (kotlinx asCoroutineDispatcher). */
  public ExecutorDispatcher(Executor executor) {
    this.mode = 5;
    this.lock = null;
    this.executor = executor;
    this.target = null;
  }

  @Override
  public void dispatch(ExecutionContext context, Runnable block) {
    // The context argument is not consulted; the block runs wherever the executor places it.
    this.executor.execute(block);
  }

  public ExecutorDispatcher(Executor executor, OnCanceledListener target) {
    this.mode = 0;
    this.lock = new Object();
    this.executor = executor;
    this.target = target;
  }

  @Override
  public void onComplete() {
    ((CompletableTask) this.target).complete();
  }

  @Override
  public void onValue(Object value) {
    ((CompletableTask) this.target).setValue(value);
  }

  // The mode set by the constructor decides whether and how the task is handed to the executor.
  @Override
  public final void dispatch(TaskResult result) {
      switch (this.mode) {
          // Mode 0 submits only when the task was canceled, so a successful or failed task has no
          // effect here.
          case 0: {
              CompletableTask task = (CompletableTask) result;
              if (task.canceled) {
                  synchronized (this.lock) {
                  }
                  this.executor.execute(new TaggedRunnable(this, (byte) 18));
              }
              return;
          }
          case 1: {
              synchronized (this.lock) {
              }
              this.executor.execute(new EventRunnable(this, result, (byte) 22));
              return;
          }
          // Mode 2 submits only results that are unsuccessful and not canceled, so a cancellation
          // never reaches the failure path.
          case 2: {
              if (!result.isSuccessful() && !((CompletableTask) result).canceled) {
                  synchronized (this.lock) {
                  }
                  this.executor.execute(new EventRunnable(this, result, (byte) 23));
              }
              return;
          }
          case 3: {
              if (result.isSuccessful()) {
                  synchronized (this.lock) {
                  }
                  this.executor.execute(new EventRunnable(this, result, (byte) 25));
              }
              return;
          }
          // Modes 4 and 5 land here and submit every result without taking the lock; in mode 5
          // both target and lock are null.
          default: {
              EventRunnable runnable = new EventRunnable(this, result, (byte) 27);
              this.executor.execute(runnable);
              return;
          }
      }
  }

  @Override
  public void onError(Exception error) {
    ((CompletableTask) this.target).setError(error);
  }

  public ExecutorDispatcher(Executor executor, TaskListener target) {
    this.mode = 1;
    this.lock = new Object();
    this.executor = executor;
    this.target = target;
  }

  public ExecutorDispatcher(Executor executor, FailureListener target) {
    this.mode = 2;
    this.lock = new Object();
    this.executor = executor;
    this.target = target;
  }

  public ExecutorDispatcher(Executor executor, SuccessListener target) {
    this.mode = 3;
    this.lock = new Object();
    this.executor = executor;
    this.target = target;
  }

  public ExecutorDispatcher(Executor executor, TaskContinuation lock, CompletableTask target) {
    this.mode = 4;
    this.executor = executor;
    this.lock = lock;
    this.target = target;
  }
}
