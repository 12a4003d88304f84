package com.zentavel.training.app.plugins.domain.dto;

import java.io.Serializable;

/**
 * 设备数据基类
 */
public class BaseDto implements Serializable {
}
