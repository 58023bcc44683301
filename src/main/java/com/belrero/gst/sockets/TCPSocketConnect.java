/*
 * Runs one TCP client session on the thread that calls run. run connects with a ten-second
 * timeout, reports the connection and passes each chunk it reads to the callback. At end of stream
 * or on any error it closes the socket and reports a disconnect. write queues data on a single
 * daemon thread that sends through the current output stream, or drops the data when no stream is
 * set. When run ends the writer is shut down, so one instance serves one session.
 */
package com.belrero.gst.sockets;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.util.Log;

/**
 * TCP客户端：setAddress后放进线程运行(new Thread(tcp).start())，连上后一直读取服务器数据，
 * 通过回调交出；write在后台线程发送。连接断开后线程结束，不自动重连。
 */
public class TCPSocketConnect implements Runnable {
	private static final String TAG = "TCPSocketConnect";
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private final TCPSocketCallback callback;
	private String host;
	private int port = -1;
	private volatile Socket socket;
	private volatile OutputStream out;
	/**
	 * Set by disconnect and checked once before connecting, so a disconnect that comes first
	 * closes the socket and makes connect fail.
	 */
	private volatile boolean closed;
	// 发送线程：write可能在主线程调用，不能在主线程写网络
	private final ExecutorService writer = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "tcp-write");
					t.setDaemon(true);
					return t;
				}
			});

	public TCPSocketConnect(TCPSocketCallback callback) {
		this.callback = callback;
	}

	/**
	 * 服务器地址
	 */
	public void setAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		if (host == null || port <= 0) {
			Log.e(TAG, "address not set");
			callback.tcp_disconnect();
			return;
		}
		Socket s = new Socket();
		// Stored before connecting so disconnect can close a socket that is still connecting;
		// connect then throws and run ends.
		socket = s;
		try {
			if (closed) {
				s.close();
			}
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			out = s.getOutputStream();
			callback.tcp_connected();
			InputStream in = s.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (len > 0) {
					// Each chunk is copied because the same buffer is reused for the next read.
					callback.tcp_receive(Arrays.copyOf(buffer, len));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "socket: " + e.getMessage());
		} finally {
			out = null;
			socket = null;
			try {
				s.close();
			} catch (Exception e) {
			}
			writer.shutdown();
		}
		// Reached after every path once the socket exists, errors included, so each session that
		// reported tcp_connected also ends with tcp_disconnect.
		callback.tcp_disconnect();
	}

	/**
	 * 断开连接，读取线程随之结束
	 */
	public void disconnect() {
		closed = true;
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 发送数据；未连上或已断开时丢弃
	 */
	public void write(final byte[] data) {
		try {
			writer.execute(new Runnable() {
				@Override
				public void run() {
					OutputStream os = out;
					if (os == null) {
						Log.e(TAG, "not connected, data dropped");
						return;
					}
					try {
						os.write(data);
						os.flush();
					} catch (Exception e) {
						Log.e(TAG, "write: " + e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			// 连接已结束，发送线程已关闭
		}
	}
}
