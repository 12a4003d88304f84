package com.zentavel.training.app.plugins.service;

/**
 * 运动消息服务：经点对点消息与手表交互
 */
public interface SportService extends P2PService {
}
