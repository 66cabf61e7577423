/*
 * Callback for taps and deletions on a saved-account list row, by index.
 */
package com.dorrivan.gamecenter.sdk.utils;

/**
 * 监听 已保存账号列表的点击与删除
 */
public interface OptionsListener {
	public void onDeleteItem(int ind);

	public void onClickItem(int ind);
}
