package com.sybevex.starkitchensink.widget;

public class MenuConfig {
	/**
	 * Stored as a fraction rather than 0-100, so 0.8f means 80 percent.
	 */
	float menuWeight = 0.8f;			// 菜单宽度所占屏幕的百分比
	int menuBackground;					// 菜单内容区域的背景颜色
	int menuSep;						// 目录组之间的分隔符的背景颜色
	int itemDownBack;					// 目录项被按下背景颜色
	int itemDownRelease;				// 目录项被按下状态抬起背景颜色
	int bodyBackground;					// 内容区域的背景颜色
	int titleHeight;					// 标题栏高度
	// 标题栏相关
	int paddingLeft;
	int paddingRight;
	int paddingTop;
	int paddingBottom;
	int rightShadow;					// 右侧阴影
}
