/*
 * Holds one static lock and a condition built from it, shared by every class that uses them to
 * wait and signal.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.v2;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程锁
 */

public class ThreadLock {
     public static Lock lock = new ReentrantLock();
     public static Condition condition = lock.newCondition();
}
