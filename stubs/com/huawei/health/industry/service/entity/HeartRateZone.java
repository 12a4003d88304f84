// Stand-in for the wear SDK's service side (not served): heart-rate zones (beats a minute) and the high heart-rate warning.
package com.huawei.health.industry.service.entity;

public class HeartRateZone {
    /** Lower bounds of the zones: fitness, warm-up, fat burn, aerobic, anaerobic, maximum. */
    private final int[] thresholds;
    private final int hrMaxValue;
    private final int hrRestValue;
    /** 0: zones from the maximum heart rate, 1: from the heart-rate reserve. */
    private final int hrClassifyMethod;
    private final int hrWarnSwitch;
    private final int hrWarnMax;

    public HeartRateZone(int[] thresholds, int hrMaxValue, int hrRestValue, int hrClassifyMethod, int hrWarnSwitch,
            int hrWarnMax) {
        this.thresholds = thresholds.clone();
        this.hrMaxValue = hrMaxValue;
        this.hrRestValue = hrRestValue;
        this.hrClassifyMethod = hrClassifyMethod;
        this.hrWarnSwitch = hrWarnSwitch;
        this.hrWarnMax = hrWarnMax;
    }

    /** Six zones rising above the resting rate up to the maximum, each value a byte, switches 0 or 1. */
    public boolean isHeartRateZoneValid() {
        if (thresholds.length != 6 || hrRestValue <= 0 || hrRestValue >= thresholds[0] || hrMaxValue > 255
                || thresholds[5] > hrMaxValue || hrWarnMax <= 0 || hrWarnMax > 255
                || (hrClassifyMethod & ~1) != 0 || (hrWarnSwitch & ~1) != 0) {
            return false;
        }
        for (int i = 1; i < thresholds.length; i++) {
            if (thresholds[i] <= thresholds[i - 1]) {
                return false;
            }
        }
        return true;
    }

    public int getFitnessThreshold() {
        return thresholds[0];
    }

    public int getWarmUpThreshold() {
        return thresholds[1];
    }

    public int getFatBurnThreshold() {
        return thresholds[2];
    }

    public int getAerobicThreshold() {
        return thresholds[3];
    }

    public int getAnaerobicThreshold() {
        return thresholds[4];
    }

    public int getMaximumThreshold() {
        return thresholds[5];
    }

    public int getHrMaxValue() {
        return hrMaxValue;
    }

    public int getHrRestValue() {
        return hrRestValue;
    }

    public int getHrClassifyMethod() {
        return hrClassifyMethod;
    }

    public int getHrWarnSwitch() {
        return hrWarnSwitch;
    }

    public int getHrWarnMax() {
        return hrWarnMax;
    }
}
