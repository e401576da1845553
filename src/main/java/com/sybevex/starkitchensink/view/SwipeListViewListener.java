package com.sybevex.starkitchensink.view;

/**
 * Swipe listener 
 */
public interface SwipeListViewListener {

    /**
     * 点击前视图回调
     */
    public void onClickFrontView(int position);

    /**
     * 点击选项回调
     */
    void onClickBackView(int position);

    /**
     * 关闭选项回调
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * 列表变化监听
     */
    void onListChanged();

    /**
     * 滑动监听
     *
     * @param position current item
     * @param x        滑动距离
     */
    void onMove(int position, float x);

    /**
     * 开启选项回调
     *
     * @param position    current open item position
     * @param toRight     if swap is to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * 关闭选项回调
     *
     * @param position open item position
     * @param fromRight if swap was from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * 改变滑动模式
     */
	int onChangeSwipeMode(int position);

    /**
     * 启动关闭
     */
    void onStartClose(int position, boolean openRight);

    /**
     * 启动开启
     */
    void onStartOpen(int position, int action, boolean right);
}
