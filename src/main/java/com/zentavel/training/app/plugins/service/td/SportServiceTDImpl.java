/*
 * Exchanges custom messages with the watch app for the SportService interface, using the same P2P
 * flow as P2PServiceTDImpl. The Android context is set through setAndroidContext and kept by
 * BaseTopic. sendP2PMsg, startListen and stopListen all need that context and the cached device
 * MAC. A send reports to its own callback. The subscription opened by startListen publishes
 * incoming watch messages to callbacks registered through subscribeP2PMsg, and stopListen closes
 * that subscription.
 */
package com.zentavel.training.app.plugins.service.td;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.bo.P2PBo;
import com.zentavel.training.app.plugins.domain.dto.P2PDto;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.BaseTopic;
import com.zentavel.training.app.plugins.service.SportService;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tdtech.iwear.listener.HiP2PListener;
import com.tdtech.iwear.listener.ResultCallback;
import com.tdtech.iwearkit.data.store.HiHealthDataStore;

import java.util.Optional;

public class SportServiceTDImpl extends BaseTopic<P2PDto> implements SportService {

  @Override
  public SDKEnum getSDKEnum() {
    return SDKEnum.TD;
  }

  @Override
  public void sendP2PMsg(P2PBo<?> bo, IBaseSensorCallback<P2PDto> callback) {
    // Here a missing context or MAC ends in IllegalArgumentException, whereas startListen reports
    // it through subFailCall.
    if (context == null) {
      throw new IllegalArgumentException("context不能为空");
    }
    // A missing device record and a missing MAC both collapse to null through the Optional chain
    // and are caught by the single empty check.
    String mac = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getDeviceMac).orElse(null);
    if (StringUtils.isEmpty(mac)) {
      throw new IllegalArgumentException("mac不能为空");
    }
    // The request holds the MAC as deviceId, the fixed watch package as destPkg, and bo serialized
    // by Gson as content.
    JSONObject object = new JSONObject();
    object.put("deviceId", mac);
    object.put("destPkg", "com.gxtdg.training.watch");
    object.put("content", GsonUtil.toJson(bo));
    String json = object.toJSONString();
    HiHealthDataStore.sendP2PMsg(context, json, new ResultCallback() {
      @Override
      public void onResult(int errCode, Object data) {
        // Code 0 is the only success. Other codes go to the caller's subFailCall together with the
        // returned data.
        if (errCode == 0) {
          callback.subSuccessCall();
          XLogUtil.i(" Iwearservice", "sendP2PMsg onResult SUCCESS");
        } else {
          callback.subFailCall("发送失败:" + data);
          XLogUtil.e(" Iwearservice", "sendP2PMsg onResult FAIL");
        }
      }
    });
  }

  @Override
  public void setAndroidContext(Context androidContext) {
    super.setContext(androidContext);
  }

  @Override
  public void startListen() {
    if (context == null) {
      // Reported through the topic's subFailCall, and the method returns without subscribing.
      subFailCall("context不能为空");
      return;
    }

    String mac = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getDeviceMac).orElse(null);
    if (StringUtils.isEmpty(mac)) {
      subFailCall("mac不能为空");
      return;
    }

    JSONObject object = new JSONObject();
    object.put("deviceId", mac);
    object.put("destPkg", "com.gxtdg.training.watch");
    String json = object.toJSONString();
    HiHealthDataStore.subscribeP2PMsg(context, json, new HiP2PListener() {
      @Override
      public void onNotifyMsg(int i, String s) {
        if (i == 0) {
          // The payload must be a JSON object with type, from and data. type is logged only, and
          // data is taken as a string.
          JsonObject asJsonObject = new JsonParser().parse(s).getAsJsonObject();
          int type = asJsonObject.get("type").getAsInt();
          String from = asJsonObject.get("from").getAsString();
          String data = asJsonObject.get("data").getAsString();
          XLogUtil.i("registerReceiver：", "type：" + type + "from：" + from + "data：" + data);
          // 处理手表或手机发来的自定义消息
          if ("com.gxtdg.training.watch".equals(from)) {
            // Only messages whose from equals destPkg get here. Each becomes a P2PDto carrying
            // data alone and goes to BaseTopic.publish.
            P2PDto dto = new P2PDto();
            dto.setData(data);
            SportServiceTDImpl.super.publish(dto);
          }
        } else {
          XLogUtil.e(" Iwearservice", "subscribeP2PMsg onResult FAIL");
        }
      }

      @Override
      public void onResult(int i, String s) {
        if (i == 0) {
          XLogUtil.i(" Iwearservice", "subscribeP2PMsg onResult SUCCESS");
          // 订阅成功
          SportServiceTDImpl.super.subSuccessCall();
        } else {
          XLogUtil.e(" Iwearservice", "subscribeP2PMsg onResult FAIL");
          SportServiceTDImpl.super.subFailCall("订阅失败:" + s);
        }
      }
    });
  }

  @Override
  public void stopListen() {
    // Without a context or MAC, unsubscribing silently does nothing, and its result is only
    // logged.
    if (context == null) {
      return;
    }

    String mac = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getDeviceMac).orElse(null);
    if (StringUtils.isEmpty(mac)) {
      return;
    }

    JSONObject object = new JSONObject();
    object.put("deviceId", mac);
    object.put("destPkg", "com.gxtdg.training.watch");
    String json = object.toJSONString();
    HiHealthDataStore.unSubscribeP2PMsg(context, json, new HiP2PListener() {
      @Override
      public void onNotifyMsg(int i, String s) {

      }

      @Override
      public void onResult(int i, String s) {
        if (i == 0) {
          XLogUtil.i(" Iwearservice", "unSubscribeP2PMsg onResult SUCCESS");
        } else {
          XLogUtil.e(" Iwearservice", "unSubscribeP2PMsg onResult FAIL");
        }
      }
    });
  }

  @Override
  public void subscribeP2PMsg(IBaseSensorCallback<P2PDto> callback) {
    // Adds the callback to BaseTopic only; messages flow once startListen has subscribed.
    super.subscriber(callback);
  }

  @Override
  public void unSubscribeP2PMsg(IBaseSensorCallback<P2PDto> callback) {
    super.unSubscriber(callback);
  }

}
