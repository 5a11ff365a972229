package com.elretor.distribution.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 * 控制线程数量（10个）
 * 用调用 注意 Future future = ThreadPoolTool.commonTheadPool.submit(runnable);
 *        future.cancel true此线程在运行时也会被停止, false 如果此线程在运行则不会被停止
 */
public class ThreadPoolTool {

	// 普通的线程池
	public static ExecutorService commonTheadPool = Executors
			.newFixedThreadPool(10);
	
	// 网络相关的线程池
	public static ExecutorService netThreadPool = Executors
			.newFixedThreadPool(10);
}
