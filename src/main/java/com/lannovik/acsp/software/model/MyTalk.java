package com.lannovik.acsp.software.model;

/**
 * 我的发帖的本地缓存记录: MyTalkDBHelper reads the rows into it, MyPostActivity lists it.
 */
public class MyTalk extends Talk {
}
