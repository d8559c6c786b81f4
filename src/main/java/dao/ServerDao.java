/*
 * Handles each terminal request on the server side. receiveBeat records a heartbeat row through a
 * DBUtils connection, and checkCache empties the messages that Cache holds for a terminal. When
 * nothing is cached, checkCache answers NoData. Otherwise it sends each cached message through
 * sendData2, trying up to three times, and removes it only after the terminal replies receiveOK.
 * sendData2 sends and waits on a worker thread, then releases the caller through a CountDownLatch
 * and reports the result through the static flag.
 */
package dao;

import cache.Cache;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

import util.DBUtils;

/**
 * 传送数据数据库端登录实现方法
 */
public class ServerDao implements ServerIdao{
	 /**
	  * Static, so one result value is shared by every instance and every sendData2 call.
	  */
	 private static volatile Flag flag=new Flag();
	 private Thread t;
	 private static Logger logger=Logger.getLogger(ServerDao.class);
	 /**
	  * Reply socket bound to local port 1995. Each sendData2 worker opens it when it is null and
	  * closes it and nulls it in its finally block.
	  */
	 static DatagramSocket socket2 ;
	 Boolean zuile;
	 Thread t2;
	/**心跳数据库实现方法,将心跳数据写入数据库
	 * @param socket 服务器端接收数据套接字
	 * @param code 源终端号
	 * @param ip 源终端ip地址
	 * @return 写入成功为"receiveOK"，否则为"ERROR"
	 */
	public String receiveBeat(DatagramSocket socket,String code,String ip) {
		Connection conn=DBUtils.getConnection();
		PreparedStatement ps=null;
		String insertSql="replace into Heart_Beat values(?,?,?)";
		int count=0;
		try {
			ps=conn.prepareStatement(insertSql);
			ps.setString(1, code.trim());
			ps.setString(2, ip);
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			count+=ps.executeUpdate();
			// REPLACE reports 1 affected row when it inserts a new row and 2 when it deletes a
			// conflicting row and reinserts it, so both counts mean the heartbeat was stored.
			if(count==1||count==2){
				return "receiveOK";
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return "ERROR";
		}finally{
			DBUtils.closeAll(conn, ps, null);	
		}
		return "ERROR";
	}
	/*传送数据数据库登录实现1
	 */
	private boolean sendData(DatagramSocket socket,String data,int port ,InetAddress ip){
		byte[] datas = data.getBytes();
		try {
			logger.debug("ip:"+ip);
			DatagramPacket packet = new DatagramPacket(datas, 0, datas.length,ip, port);
			socket.send(packet);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return true;
	}
	/**向缓存中查找目标终端的缓存数据，如果不存在向目标终端发送NoData，若存在向目标终端发送数据，并从缓存中删除
	 * @param socket 传送数据socket
	 * @param code 目标终端号
	 * @param port 目标终端端口号
	 * @param ip 目标终端ip地址
	 */
	public void checkCache(DatagramSocket socket,String code,int port,InetAddress ip){
		ArrayList<String> list=null;
		list=Cache.getList(code);	//从缓存中读取目标终端缓存数据
		if(list==null){
			sendNULL(socket, code, port, ip);
		}else{
			int len=list.size();
			// Loops over the original size but always reads index 0, because a successful send
			// removes that item. For example, with two cached items, once the first is
			// acknowledged the second pass sends the item that was at index 1.
			for(int i=0;i<len;i++){
				String data=list.get(0);
				for(int count=0;count<3;count++){
					System.out.println("send "+count);
					if(sendData2(socket, data, port, ip)==true){	//向目标终端发送缓存数据
						// Trimmed to match the trimmed text Cache.addData was given. remove
						// deletes the first equal string, and the list's key is dropped once it is
						// empty.
						Cache.RemoveData(code.trim(), data.trim());	//发送成功从缓存中删除该数据
						break;
					}
				}
			}
		}
	}
	/**目标终端未存储数据，向目标终端发送NoData数据
	 * @param socket 发送数据套接字
	 * @param to_code 目标终端号
	 * @param port 目标终端端口号
	 * @param ip 目标终端Ip地址
	 */
	
	public void sendNULL(DatagramSocket socket,String to_code,int port,InetAddress ip){
		byte[] datas= "NoData".getBytes();
			DatagramPacket packet = new DatagramPacket(datas, 0, datas.length,ip, port);
			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				 datas= null;
				 packet=null;
			 }
	}
	/**传送数据数据库实现方法2，创建新的线程传送数据，并使用CountDownLatch等待接收返回数据，接收到结
	 * 果数据后阻塞解除，返回前接收情况
	 * @param socket 发送数据套接字
	 * @param data 发送数据
	 * @param port 目标终端端口号
	 * @param ip 目标终端ip地址
	 * @return 是否发送成功
	 */
	public Boolean sendData2(final DatagramSocket socket,final String data,final int port ,final InetAddress ip){
		socket2 =null;
		final CountDownLatch countDown=new CountDownLatch(1);
		t=new Thread(new Runnable() {
			 public void run() {
				 flag.setFlag(false);
				 byte[] datas = data.getBytes();
				 DatagramPacket packet=new DatagramPacket(datas, 0, datas.length,ip, port);
				 try{
					 socket.send(packet);
					 byte[] data2 =new byte[1024];
					 DatagramPacket packet2=new DatagramPacket(data2, data2.length);
					 if(socket2==null){
						 socket2=new DatagramSocket(1995);
					 }
					 // Waits at most 10 seconds (1*10000 ms) for the acknowledgement. On timeout
					 // the catch returns early, but finally still counts the latch down, so the
					 // caller returns with the flag left false.
					 socket2.setSoTimeout(1*10000);
					 socket2.receive(packet2);
					 String s=new String(packet2.getData());
					 logger.debug("95 receive:"+s);
					 // The whole 1024-byte buffer is decoded, so contains is used instead of
					 // equals to ignore the unused trailing bytes.
					 if(s.contains("receiveOK")){
						 flag.setFlag(true);
					 }else{
						 flag.setFlag(false);
					 }
				 }catch(IOException e){
					 if(e instanceof SocketTimeoutException){
						 System.out.println("time out");
						 if(socket2!=null){
							 socket2.disconnect();
							 socket2.close();
							 socket2=null;
						 }
						 return;
					 } else{
						 e.printStackTrace();
					 }
					 logger.debug( "error:"+e.toString());
				 }
				 finally{
					 if(socket2!=null){
						 socket2.disconnect();
						 socket2.close();
						 socket2=null;
					 }
					 if(t!=null){
						 t=null;
					 }
					 countDown.countDown();
				}
			}
		});
		t.start();
		try {
			// Blocks until the worker's finally block has run, so the flag is read only after the
			// worker has set it.
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return flag.getFlag();
	}
}
