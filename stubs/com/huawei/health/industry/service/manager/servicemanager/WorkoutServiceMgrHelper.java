// Stand-in for the wear SDK's service side (not served): the workout manager's helper; nothing of it is used here.
package com.huawei.health.industry.service.manager.servicemanager;

public class WorkoutServiceMgrHelper {
}
