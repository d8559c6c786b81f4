package dao;

import java.net.DatagramSocket;
import java.net.InetAddress;

public interface ServerIdao {
	/**数据库存储心跳数据
	 * @param socket 接收数据套接字
	 * @param code 源终端号
	 * @param ip 源终端ip地址
	 * @return 向源终端发送的响应数据
	 */
	public String receiveBeat(DatagramSocket socket,String code,String ip);
	/**
	 * 检查缓存，将缓存中的数据发送至目标终端
	 * @param socket 传送数据套接字
	 * @param code 目标终端号
	 * @param port 目标终端端口号
	 * @param ip 目标终端ip地址
	 */
	public void checkCache(DatagramSocket socket,String code,int port,InetAddress ip);
}
