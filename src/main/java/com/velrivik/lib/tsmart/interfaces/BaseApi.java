package com.velrivik.lib.tsmart.interfaces;

/**
 * SDK对外接口实现的基类。
 */
public abstract class BaseApi {
}
