/*
 * A health query result tagged by a string dataType with an untyped payload. Consumers must cast
 * data according to dataType.
 */
package com.zentavel.training.app.plugins.domain.vo;

/**
 * 常态健康数据
 */
public class CommonHealthDataVo {

    private String dataType;
    private Object data;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
