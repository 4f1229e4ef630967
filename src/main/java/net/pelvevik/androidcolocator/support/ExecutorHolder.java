/*
 * Process-wide singleton that hands out a one-thread ExecutorService, so tasks submitted through
 * it run one at a time in submission order. The executor is held by a SoftReference. If the
 * garbage collector has cleared it, getExecutor builds a fresh single-thread pool and stores a new
 * reference to it.
 */
package net.pelvevik.androidcolocator.support;

import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

    private ExecutorHolder(){
        this.executorRef = new SoftReference<ExecutorService>(createExecutor());
    }

    private ExecutorService createExecutor(){

        return  Executors.newFixedThreadPool(1);
    }
    private SoftReference<ExecutorService> executorRef = null;
    private static final ExecutorHolder instance = new ExecutorHolder();

    public static ExecutorHolder getInstance() {
        return instance;
    }

    public ExecutorService getExecutor(){
        ExecutorService ex = this.executorRef.get();
        if(ex == null){
            ex = createExecutor();
            this.executorRef = new SoftReference<ExecutorService>(ex);
        }
        return ex;
    }
}
