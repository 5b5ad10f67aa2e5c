package com.solsano.mlyx.event;

/**
 * 搜索结果已加载
 */
public class SearchEvent {

}
