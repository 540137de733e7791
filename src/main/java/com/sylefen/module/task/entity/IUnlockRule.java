package com.sylefen.module.task.entity;

/**
 * 解锁规则，基类
 */
public interface IUnlockRule {
}
