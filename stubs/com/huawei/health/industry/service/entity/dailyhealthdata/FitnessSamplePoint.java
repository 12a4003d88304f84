// Stand-in for the wear SDK's service side (not served): a minute of activity (steps, calories, distance, height climbed, heart rate, intensity).
package com.huawei.health.industry.service.entity.dailyhealthdata;

import com.huawei.health.industry.service.entity.BaseSampleData;

public class FitnessSamplePoint extends BaseSampleData {
    private int step;
    private int calorie;
    private int distance;
    private int height;
    private int heartRate;
    private int exerciseIntensity;

    public void setStep(int step) {
        this.step = step;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setExerciseIntensity(int exerciseIntensity) {
        this.exerciseIntensity = exerciseIntensity;
    }
}
