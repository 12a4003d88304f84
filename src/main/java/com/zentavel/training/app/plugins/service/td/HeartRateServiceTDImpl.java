/*
 * Streams live heart-rate readings from the TD SDK to the callbacks held by BaseTopic. startListen
 * registers one HiRealTimeListener, which decodes each valid reading into a HeartRateDto and
 * publishes it, while stopListen ends the session and clears the listener. subscribeHeartRate and
 * unsubscribeHeartRate only hand callbacks to BaseTopic's subscriber and unSubscriber, so readings
 * arrive only between startListen and stopListen. setAndroidContext has to be called first,
 * because startListen does nothing without a context.
 */
package com.zentavel.training.app.plugins.service.td;

import android.content.Context;

import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.dto.HeartRateDto;
import com.zentavel.training.app.plugins.service.BaseTopic;
import com.zentavel.training.app.plugins.service.HeartRateService;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.tdtech.iwearkit.data.store.HiHealthDataStore;
import com.tdtech.iwearkit.data.store.HiRealTimeListener;

public class HeartRateServiceTDImpl extends BaseTopic<HeartRateDto> implements HeartRateService {

    /**
     * Non-null while a reading session is requested or running; it stops startListen from starting
     * twice and tells stopListen whether there is anything to stop.
     */
    private HiRealTimeListener hiRealTimeListener;

    public HeartRateServiceTDImpl() {
    }


    @Override
    public SDKEnum getSDKEnum() {
        return SDKEnum.TD;
    }

    @Override
    public void setAndroidContext(Context context) {
        setContext(context);
    }

    @Override
    public void startListen() {
        if (context == null) {
            return;
        }
        // A second startListen while a listener exists is ignored, so only one reading session is
        // started.
        if (hiRealTimeListener != null) {
            return;
        }
        this.hiRealTimeListener = new HiRealTimeListener() {
            @Override
            public void onChange(int statusCode, String dataStr) {
                // 0 and 100000 both mean a valid reading
                if (statusCode == 0
                        || statusCode == 100000) {
                    // Each accepted reading is parsed from JSON and published; readings with any
                    // other status code are dropped silently.
                    HeartRateDto dto = GsonUtil.fromJson(dataStr,HeartRateDto.class);
                    publish(dto);
                }
            }
            @Override
            public void onResult(int state) {
                XLogUtil.i(" Iwearservice", "startReadingHeartRate onResult state:" + state);
                // The same status pair as in onChange counts as success. A failure clears the
                // listener, so a later startListen can start reading again.
                if (state == 0 || state == 100000) {
                    XLogUtil.i(" Iwearservice", "startReadingHeartRate onResult SUCCESS");

                } else {
                    XLogUtil.e(" Iwearservice", "startReadingHeartRate onResult FAIL");
                    hiRealTimeListener = null;
                }
            }
        };
        HiHealthDataStore.startReadingHeartRate(context, hiRealTimeListener);
    }

    @Override
    public void stopListen() {
        // Skipped when nothing was started or a failed start has already cleared the listener.
        if (hiRealTimeListener == null) {
            return;
        }
        // The stop request gets a fresh listener whose callbacks only log, and the field is
        // cleared at once without waiting for the result, so startListen can run again
        // immediately.
        HiHealthDataStore.stopReadingHeartRate(context, new HiRealTimeListener() {
            @Override
            public void onChange(int statusCode, String dataStr) {
                XLogUtil.i(" Iwearservice", "stopReadingHeartRate onChange errCode: " + statusCode + " value: " + dataStr);
            }

            @Override
            public void onResult(int state) {
                XLogUtil.i(" Iwearservice", "stopReadingHeartRate onResult state:" + state);
                if (state == 0 || state == 100000) {
                    XLogUtil.i(" Iwearservice", "stopReadingHeartRate onResult SUCCESS");
                } else {
                    XLogUtil.i(" Iwearservice", "stopReadingHeartRate onResult FAIL");
                }
            }
        });
        hiRealTimeListener = null;
    }

    @Override
    public void subscribeHeartRate(IBaseSensorCallback<HeartRateDto> callback) {
        subscriber(callback);
    }

    @Override
    public void unsubscribeHeartRate(IBaseSensorCallback<HeartRateDto> callback) {
        unSubscriber(callback);
    }
}
