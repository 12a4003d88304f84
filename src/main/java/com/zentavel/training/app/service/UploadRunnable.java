package com.zentavel.training.app.service;

import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.plugins.util.XLogUtil;

public class UploadRunnable implements Runnable {

    private IUpload iUpload;

    public UploadRunnable(IUpload iUpload){
        this.iUpload = iUpload;
    }

    /**
     * Exceptions from execute are logged and go no further, so one failing upload never stops the
     * pool thread or later tasks.
     */
    @Override
    public void run() {
        try {
            iUpload.execute();
        }catch(Exception e){
            XLogUtil.e("UploadRunnable", e);
        }
    }
}
