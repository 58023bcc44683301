package com.belrero.gst.sockets;

/**
 * TCP连接的回调，均在连接线程中调用
 */
public interface TCPSocketCallback {

	/**
	 * 收到服务器数据(一次读到的字节，一条消息可能被分开或与下一条连在一起)
	 */
	void tcp_receive(byte[] buffer);

	/**
	 * 连接断开或连接失败
	 */
	void tcp_disconnect();

	/**
	 * 已连上服务器
	 */
	void tcp_connected();
}
