/*
 * A single upload job; execute may throw any exception to its caller.
 */
package com.zentavel.training.app.call;

/**
 * 一种数据的上传任务
 */
public interface IUpload {
    void execute() throws Exception;
}
