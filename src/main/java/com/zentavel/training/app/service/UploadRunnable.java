package com.zentavel.training.app.service;

import com.zentavel.training.app.call.IUpload;

public class UploadRunnable implements Runnable {

    private IUpload iUpload;

    public UploadRunnable(IUpload iUpload){
        this.iUpload = iUpload;
    }

    /**
     * Exceptions from execute are swallowed, so one failing upload never stops the pool thread or
     * later tasks.
     */
    @Override
    public void run() {
        try {
            iUpload.execute();
        }catch(Exception e){

        }
    }
}
