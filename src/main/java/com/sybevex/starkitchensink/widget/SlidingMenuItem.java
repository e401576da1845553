package com.sybevex.starkitchensink.widget;

/**
 * 菜单项目
 */
public final class SlidingMenuItem {
	/** 所属组 */
	public int group;
	/** 唯一标识 */
	public int id;
	/** 关联的内容 */
	public Object body;
}
