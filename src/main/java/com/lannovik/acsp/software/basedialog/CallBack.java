/*
 * Parameterless action that BaseStyleDialog runs when its OK or cancel button is pressed.
 */
package com.lannovik.acsp.software.basedialog;

/**
 * 回调函数接口
 */
public interface CallBack {
	public void execute();
}
