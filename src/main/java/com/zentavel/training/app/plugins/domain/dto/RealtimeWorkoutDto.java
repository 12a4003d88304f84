/*
 * Wraps a realtime workout record as an unparsed fastjson JSONObject, the type that
 * RealtimeWorkoutService.subscribe delivers. Readers pull its fields by key.
 */
package com.zentavel.training.app.plugins.domain.dto;

import com.alibaba.fastjson.JSONObject;

/**
 * 实时运动数据
 */
public class RealtimeWorkoutDto extends BaseDto {

    private JSONObject jsonObject;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
