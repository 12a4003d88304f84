package com.zentavel.training.app;

/**
 * 构建配置
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zentavel.training.app";
    /**
     * 定时上传手表数据的间隔（毫秒）
     */
    public static final int uploadTimeInterval = 30 * 60 * 1000;
}
