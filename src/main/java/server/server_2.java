/*
 * Binds the UDP port, then loops forever receiving one datagram at a time and starting a new
 * ServerThread for each, handing it the shared socket and one executor that runs submitted tasks
 * singly, in order.
 */
package server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 服务器启动类：打开服务器端口，循环接收终端数据并交给ServerThread处理
 */
public class server_2 {
	public final static int PORT=1994;	//服务器接收终端数据的端口号
	public static void main(String[] args) throws IOException{
		DatagramSocket socket=new DatagramSocket(PORT);
		ThreadPoolExecutor executor=new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		while(true){
			// A new buffer each loop, so the previous packet is not overwritten.
			byte[] data=new byte[1024];
			DatagramPacket packet=new DatagramPacket(data, data.length);
			socket.receive(packet);
			new ServerThread(socket, executor, packet).start();
		}
	}
}
