/*
 * Holds four fixed-size executors, one for each kind of work, behind a lazily created shared
 * instance. Each submit method hands a runnable to the socket, JSON or common executor and returns
 * its Future, so callers can wait on the task or cancel it. No method in this class shuts the
 * executors down.
 */
package com.velrivik.lib.tsmart.tcp.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Thread pools for socket, json and common tasks
 */
public class TbThreadPool {

    private static TbThreadPool tbThreadPool;


    /**
     * ***************** Task  *****************
     */

    private final ExecutorService mSocketExecutor;      // Socket tasks

    private final ExecutorService mReConnectSocketExecutor;  // auto connect

    private final ExecutorService mParseJsonExecutor;   // parse json


    private final ExecutorService mCommonExecutor;   // com task


    public static TbThreadPool getInstance() {
        if (tbThreadPool == null) {
            synchronized (TbThreadPool.class) {
                if (tbThreadPool == null)
                    tbThreadPool = new TbThreadPool();
            }
        }
        return tbThreadPool;
    }


    /**
     * The constructor is public, so code can still make separate instances, each with its own
     * threads, besides the one from getInstance.
     */
    public TbThreadPool() {
        mSocketExecutor = Executors.newFixedThreadPool(5);
        mReConnectSocketExecutor = Executors.newFixedThreadPool(5);
        // With a single thread, JSON tasks run one at a time in the order they were submitted.
        mParseJsonExecutor = Executors.newFixedThreadPool(1);
        mCommonExecutor = Executors.newFixedThreadPool(5);
    }




    public Future<?> submitSocketTask(Runnable runnable) {
        // A null runnable yields a null Future instead of the exception ExecutorService.submit
        // would throw, so callers must check the result for null.
        if (runnable == null) {
            return null;
        }
        return mSocketExecutor.submit(runnable);
    }

    public Future<?> submitJsonTask(Runnable runnable) {
        if (runnable == null) {
            return null;
        }
        return mParseJsonExecutor.submit(runnable);
    }

    public Future<?> submitTask(Runnable runnable) {
        if (runnable == null) {
            return null;
        }
        return mCommonExecutor.submit(runnable);
    }


}
