package com.lannovik.acsp.software.basedialog;

/*************************************************
 * list点击事件回调函数
 *************************************************/
public interface ItemClickCallBack {
	  // 参数为list点击的位置
	  public void execute(int position);
}
