/*
 * Holds one workout record as a plain bean of totals and averages plus a workout type. Every field
 * except workoutType is a wrapper type, so an unset value stays null rather than 0, while
 * workoutType starts at 0. The accessor names decide the bean property names, including the
 * lowercase ones kept as they stand.
 */
package com.zentavel.training.app.bo;

/**
 * 单次运动记录
 */
public class OnceSportBean {

    private Long startTime;
    private Long totalTime;
    /**
     * Integer, while startTime and totalTime are Long, so values above 2147483647 do not fit here.
     */
    private Integer totalDistance;
    private Integer totalCalories;
    /**
     * The accessors keep the lowercase p, so bean-based mappers see the property averagepace;
     * renaming the field or its accessors changes that key.
     */
    private Float averagepace;
    /**
     * Double, while averagepace is Float, so the two averages keep different precision: about 16
     * against 7 significant digits.
     */
    private Double averageSpeed;
    private Integer averageHeartRate;
    private Integer dataSource;
    private Float totalAltitude;
    /**
     * As with averagepace, the accessors make the bean property totaldescent, all in lowercase
     * after "total".
     */
    private Float totaldescent;
    private Double stepDistance;
    private Integer averageStepRate;
    private Integer step;
    /**
     * Primitive: a record mapped from data without this key keeps 0 instead of null.
     */
    private int workoutType;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Long totalTime) {
        this.totalTime = totalTime;
    }

    public Integer getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Integer getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(Integer totalCalories) {
        this.totalCalories = totalCalories;
    }

    public Float getAveragepace() {
        return averagepace;
    }

    public void setAveragepace(Float averagepace) {
        this.averagepace = averagepace;
    }

    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(Double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public Integer getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(Integer averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public Integer getDataSource() {
        return dataSource;
    }

    public void setDataSource(Integer dataSource) {
        this.dataSource = dataSource;
    }

    public Float getTotalAltitude() {
        return totalAltitude;
    }

    public void setTotalAltitude(Float totalAltitude) {
        this.totalAltitude = totalAltitude;
    }

    public Float getTotaldescent() {
        return totaldescent;
    }

    public void setTotaldescent(Float totaldescent) {
        this.totaldescent = totaldescent;
    }

    public Double getStepDistance() {
        return stepDistance;
    }

    public void setStepDistance(Double stepDistance) {
        this.stepDistance = stepDistance;
    }

    public Integer getAverageStepRate() {
        return averageStepRate;
    }

    public void setAverageStepRate(Integer averageStepRate) {
        this.averageStepRate = averageStepRate;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    /**
     * Returns int, so unlike the other getters it never returns null.
     */
    public int getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(int workoutType) {
        this.workoutType = workoutType;
    }
}
